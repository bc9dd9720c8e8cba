/*
 * Robolectric tests that drive the TV mall against the app's server, seeding a family with one
 * member before each test so the server holds a known account. Most tests open screens the way a
 * member would, by launching the app, reaching the user center and moving with D-pad keys, and
 * then check what was drawn. They then ask the server about orders, purchases and the family level
 * to confirm nothing was paid. Two tests start GoodsDetailActivity directly, after writing the
 * account code and member level to SPUtils, and swap ICommonApi for a wrapper that counts
 * createOrder calls. The static counter that wrapper bumps is shared by every test in the class.
 */
package com.brirerix.optimotion.tv.mall;

import static com.talveno.aifitness.AppHost.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.mall.activity.GoodsDetailActivity;
import com.brirerix.optimotion.tv.mall.activity.MallActivity;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.optimotion.tv.mall.bean.MemberInfoBean;
import com.brirerix.optimotion.tv.mall.bean.PayResultBean;
import com.brirerix.optimotion.tv.mall.bean.PayResultRequestBean;
import com.brirerix.optimotion.tv.mall.dialog.QrCodeDialog;
import com.brirerix.optimotion.tv.mall.util.PayUtil;
import com.brirerix.optimotion.tv.user.activity.UserCenterActivity;
import com.brirerix.optimotion.tv.view.CustomTvTabLayout;
import com.brirerix.payment.ICommonApi;
import com.brirerix.payment.model.AuthResult;
import com.brirerix.payment.model.OrderResult;
import com.brirerix.payment.utils.MacUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.reactivex.Observable;

/** The mall as a member reaches it from the user center: tabs, banner, goods page and purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {

    /**
     * Account code the server returns for the family seeded before each test; JUnit builds a new
     * instance per test, so each test reads only its own family's code.
     */
    private String accountCode;

    /** A family for this TV with one member, saved through the app's own API; a TV is not in touch mode. */
    @Before
    public void seedFamily() throws Exception {
        // The server must be reachable before any API call below; focus-based key handling needs
        // touch mode off, as on a real TV.
        AppHost.pointAtServer();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        SaveFamilyCountRequest family = new SaveFamilyCountRequest();
        family.setOperatorAccount(MacUtil.getMacAddress2());
        // Level 1 is the starting level that purchaseShowsOrderQrAndStaysUnpaid and
        // cancelledPaymentIsNotPaySuccess expect to still hold after their purchase attempts.
        family.setMemberLevel(1);
        // blockingFirst waits for the server's answer, so the code exists before the member is
        // saved against it.
        accountCode = MRetrofitFactory.getInstance().getMainApi().saveFamily_Post(family).blockingFirst().getData().accountCode;
        SaveMemberAccountResult member = new SaveMemberAccountResult();
        member.setNickname("Ann");
        member.setAge(30);
        member.setHeight(170);
        member.setWeight(60);
        SaveMemberAccountResult.AccountInfoBean info = new SaveMemberAccountResult.AccountInfoBean();
        info.setAccountCode(accountCode);
        member.setAccountInfo(info);
        // The member is attached to the family only through the AccountInfoBean holding the code
        // returned above.
        MRetrofitFactory.getInstance().getMainApi().saveMember_POST(member).blockingFirst();
    }

    /**
     * Returns the view holding focus anywhere in the activity's window, or null when nothing holds
     * it.
     */
    static View focus(Activity a) {
        return a.getWindow().getDecorView().findFocus();
    }

    /** Launcher to the user center (the member's head takes focus), then its mall button. */
    private MallActivity openMall() throws Exception {
        // Each step waits on a screen: up to 40 s for the user center to open after launch, then
        // up to 3 s for the mall after its button is clicked.
        AppHost.launch();
        Activity center = AppHost.until(UserCenterActivity.class, 40000);
        AppHost.run(1500);
        center.findViewById(R.id.view_mall).performClick();
        MallActivity mall = (MallActivity) AppHost.until(MallActivity.class, 3000);
        AppHost.run(2000);
        return mall;
    }

    /** What a phone reads from a QR on the screen. */
    public static String decode(Bitmap bitmap) throws Exception {
        // One int per pixel in row-major order; a 300x300 bitmap gives 90000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white before QRCodeReader finds and reads
        // the code; an unreadable image throws instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Reads the family's member level back from the server, so a test can tell whether a purchase
     * really changed it.
     */
    private int familyLevel() {
        SaveFamilyAccountResult query = new SaveFamilyAccountResult();
        query.accountCode = accountCode;
        return MRetrofitFactory.getInstance().getMainApi().selectSingleFamily_Post(query).blockingFirst().getData().memberLevel;
    }

    @Test
    public void mallShowsGoodsTabsAndBannerTarget() throws Exception {
        MallActivity mall = openMall();
        RecyclerView grid = mall.findViewById(R.id.rc_view);
        List<MallGoodsBean> goods = MRetrofitFactory.getInstance().getMainApi().getMallGoodsList_GET(new Object()).blockingFirst().getData();
        // The grid holds one item beyond the goods the server lists: with 3 goods it reports 4.
        assertEquals(1 + goods.size(), grid.getAdapter().getItemCount());
        AppHost.snapshot(mall, "mall-goods");

        ViewPager pager = mall.findViewById(R.id.vp);
        // The tab bar starts with focus, so DPAD_RIGHT moves to the second tab and the pager
        // follows to page 1.
        assertTrue(focus(mall) instanceof CustomTvTabLayout);
        key(mall, KeyEvent.KEYCODE_DPAD_RIGHT);
        AppHost.run(1000);
        assertEquals(1, pager.getCurrentItem());
        View normal = mall.findViewById(R.id.btn_open_normal);
        assertTrue(normal.isShown());
        // The stored level matches the level 1 seeded in seedFamily, which is why the member page
        // offers btn_open_normal.
        assertEquals(1, SPUtils.getInstance().getInt("member_level"));
        AppHost.snapshot(mall, "mall-member");

        key(mall, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        key(mall, KeyEvent.KEYCODE_DPAD_DOWN);
        // The banner's pages (auto play) point at goods 1 and at course 1.
        int page = ((XBanner) mall.findViewById(R.id.banner)).getBannerCurrentItem();
        // With page 0 the click must open GoodsDetailActivity with id "1"; with any other page it
        // opens SportActivity with courseId "1".
        key(mall, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent target = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals((page == 0 ? GoodsDetailActivity.class : SportActivity.class).getName(), target.getComponent().getClassName());
        assertEquals("1", target.getStringExtra(page == 0 ? "id" : "courseId"));
    }

    @Test
    public void purchaseShowsOrderQrAndStaysUnpaid() throws Exception {
        MallActivity mall = openMall();
        RecyclerView grid = mall.findViewById(R.id.rc_view);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the grid is scrolled to it first.
        grid.scrollToPosition(2);
        AppHost.run(500);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity detail = AppHost.until(GoodsDetailActivity.class, 3000);
        AppHost.run(2000);
        assertEquals("SVIP 1 year", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // the strike line spans the old price only
        assertEquals(detail.findViewById(R.id.tv_price_origin).getWidth(), detail.findViewById(R.id.v_through_line).getWidth());
        AppHost.snapshot(detail, "goods-detail");

        // The buy button takes focus when the page opens, so DPAD_CENTER presses it.
        assertTrue(detail.findViewById(R.id.tv_buy).isFocused());
        key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QrCodeDialog && dialog.isShowing());
        assertTrue(AppHost.onScreen(dialog.findViewById(R.id.iv_back)));
        // Reads the QR the dialog shows exactly as a phone camera would, so the test checks the
        // encoded text rather than the image.
        String qr = decode(((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap());
        AppHost.snapshot(detail, "goods-order-qr");
        // The page polls the pay result once a second.
        Thread.sleep(3000);
        AppHost.run(500);
        assertTrue(dialog.isShowing());

        // The QR names the order made on the server; after seconds of polling it is still unpaid
        // and the member level has not moved.
        assertTrue(qr, qr.matches("http://.*/pay/order/\\d+"));
        PayResultRequestBean query = new PayResultRequestBean();
        query.accountCode = accountCode;
        query.orderId = Long.parseLong(qr.substring(qr.lastIndexOf('/') + 1));
        BaseEntity<PayResultBean> result = MRetrofitFactory.getInstance().getMainApi().payResult_Post(query).blockingFirst();
        assertTrue(result.isSuccess());
        // An unpaid order still answers with success, but with no data.
        assertNull(result.getData());
        // Goods id "2" is checked here, the same id cancelledPaymentIsNotPaySuccess opens.
        assertFalse(MRetrofitFactory.getInstance().getMainApi().getGoodIsBuy_GET("2", accountCode).blockingFirst().getData());
        assertEquals(1, familyLevel());
        assertEquals(1, SPUtils.getInstance().getInt("member_level"));
        assertFalse(detail.isFinishing());

        // Closing the dialog must leave the goods page open; only the back press finishes it.
        dialog.findViewById(R.id.iv_back).performClick();
        assertFalse(dialog.isShowing());
        detail.onBackPressed();
        AppHost.run(500);
        assertTrue(detail.isFinishing());
    }

    /** The level checks the goods page makes: a VIP family is not sold VIP again, and no order is made. */
    @Test
    public void vipIsRefusedVipGoods() throws Exception {
        // The goods page reads these two preference keys; level 2 is the VIP case this test
        // covers.
        SPUtils.getInstance().put("account_code", accountCode);
        SPUtils.getInstance().put("member_level", 2);
        // orderCalls is static and shared by all tests, so it is cleared before this test counts.
        orderCalls = 0;
        // A null answer makes the wrapper pass createOrder through to the app's own API, so an
        // order call would still be counted here.
        ICommonApi.setInstance(countingApi(ICommonApi.getInstance(), null));
        Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "1"));
        AppHost.run(2000);
        key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        // The toast must appear and createOrder must not be reached: the level check runs before
        // any order is made.
        assertEquals(detail.getString(R.string.goods_vip_already), ShadowToast.getTextOfLatestToast());
        assertEquals(0, orderCalls);
    }

    /** A cancelled payment (OrderResult 200) is not shown as paid and upgrades nothing. */
    @Test
    public void cancelledPaymentIsNotPaySuccess() throws Exception {
        SPUtils.getInstance().put("account_code", accountCode);
        SPUtils.getInstance().put("member_level", 1);
        ICommonApi.setInstance(countingApi(ICommonApi.getInstance(), OrderResult.ofCancel()));
        Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "2"));
        AppHost.run(2000);
        key(detail, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(2000);
        // The canned cancel result comes back at once from the wrapper, and createOrder is counted
        // exactly once.
        assertEquals(1, orderCalls);
        assertFalse(detail.getString(R.string.goods_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SPUtils.getInstance().getInt("member_level"));
        assertEquals(1, familyLevel());
    }

    /** PayUtil makes its member order on the server and opens the operator's payment page with its id. */
    @Test
    public void payUtilCreatesOrderOnServer() throws Exception {
        SPUtils.getInstance().put("account_code", accountCode);
        // Stands in for an operator payment app so the page PayUtil opens resolves to an activity.
        ComponentName operatorPay = new ComponentName("tv.operator.payment", "tv.operator.payment.WebView");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter accepts ACTION_VIEW, the default category and this scheme, so only an intent
        // carrying that scheme resolves to the registered activity.
        filter.addDataScheme("kbro");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(operatorPay);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(operatorPay, filter);
        // The first member plan the server lists is the one bought here.
        MemberInfoBean vip = MRetrofitFactory.getInstance().getMainApi().getMemberInfo_GET().blockingFirst().getData().get(0);
        Activity mall = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MallActivity.class));
        // PayUtil begins its work in the constructor; it is not kept, and the result is read from
        // the intent it starts.
        new PayUtil(mall, vip, 1);
        AppHost.run(1500);
        // PayUtil starts the payment page for a result, so the plain next-started queue would not
        // hold it.
        Intent page = Shadows.shadowOf(mall).getNextStartedActivityForResult().intent;
        PayResultRequestBean query = new PayResultRequestBean();
        query.accountCode = accountCode;
        // The order id arrives as the orderId query parameter of the page's data URI.
        query.orderId = Long.parseLong(page.getData().getQueryParameter("orderId"));
        BaseEntity<PayResultBean> result = MRetrofitFactory.getInstance().getMainApi().payResult_Post(query).blockingFirst();
        assertTrue(result.isSuccess());
        assertNull(result.getData());
    }

    /**
     * Static so the anonymous ICommonApi built in the static countingApi can bump it.
     */
    private static int orderCalls;

    /** The app's own ICommonApi, whose createOrder is counted and, given a result, answers with it. */
    private static ICommonApi countingApi(final ICommonApi app, final OrderResult answer) {
        // Only createOrder differs from the wrapped API; getAuthResult and getUuid pass straight
        // through.
        return new ICommonApi() {
            @Override
            public Observable<AuthResult> getAuthResult() {
                return app.getAuthResult();
            }

            @Override
            public Observable<String> getUuid(Activity activity) {
                return app.getUuid(activity);
            }

            @Override
            public Observable<OrderResult> createOrder(Activity activity, MallGoodsBean bean, int payOption) {
                orderCalls++;
                // A null answer delegates to the app; any other answer is emitted once with no
                // call to the server.
                return answer == null ? app.createOrder(activity, bean, payOption) : Observable.just(answer);
            }
        };
    }
}
