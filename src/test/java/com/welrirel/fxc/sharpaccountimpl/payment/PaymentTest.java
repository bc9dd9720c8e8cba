/*
 * Drives the payment module through three paths: a signed-in account that reaches the QR page and
 * leaves it with the back key, no account at all, and the result page opened directly. A content
 * provider under the operator's account authority supplies the account, and an
 * IThirdPartyPaymentCallBack writes each outcome into a list. The tests check that list through
 * its toString form. AppHost sets the server host and advances the main looper in steps, and
 * MallTest.decode reads back the QR bitmap.
 */
package com.welrirel.fxc.sharpaccountimpl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerix.optimotion.tv.mall.MallTest;
import com.talveno.aifitness.AppHost;
import com.welrirel.fxc.sharpaccountimpl.R;
import com.welrirel.fxc.sharpaccountimpl.callback.IThirdPartyPaymentCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The payment module: Payment opens the QR page for a signed-in operator account and reports the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentTest {

    /**
     * The order JSON given to thirdPartyPayment. Its ShowName is the same text
     * quitPageShowsNotPaid passes to the result page.
     */
    private static final String PRODUCT = "{\"Provider\":\"AIFIT\",\"ShowPoster\":\"\",\"ShowName\":\"SVIP 1 year\","
            + "\"ShowSubtitle\":\"Everything\",\"ThirdPartyProductInfo\":{\"OrderId\":\"A1\",\"PackageId\":\"P2\","
            + "\"ValidTime\":\"365\",\"PayAmount\":29800,\"GoodsName\":\"SVIP\",\"GoodsNum\":1,\"PrivateData\":\"\"}}";

    /** The TV's operator account provider with one signed-in account. */
    public static class SignedInAccount extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets this same single row, whatever its uri, selection or arguments.
            // ENABLE_STATUS "1" with a uid and token is the row the module reads as a signed-in
            // account.
            MatrixCursor cursor = new MatrixCursor(new String[]{"ENABLE_STATUS", "ACCOUNT_UUID", "UID", "ACCESS_TOKEN"});
            cursor.addRow(new Object[]{"1", "uuid-1", "uid-1", "token-1"});
            return cursor;
        }

        /**
         * Only query is used by these tests, so the other operations do nothing and return null or
         * 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A CopyOnWriteArrayList, so callbacks on another thread can add while the test thread reads.
     * Its toString gives "[a, b]", the form the assertions compare.
     */
    private final List<String> reported = new CopyOnWriteArrayList<>();

    /**
     * Success adds "paid" and failure adds the cause, in call order, so a single outcome shows as
     * a one-element list.
     */
    private final IThirdPartyPaymentCallBack callBack = new IThirdPartyPaymentCallBack() {
        @Override
        public void onPaymentSuccess() {
            reported.add("paid");
        }

        @Override
        public void onPaymentFail(String cause) {
            reported.add(cause);
        }
    };

    @Test
    public void paymentPageShowsOrderQrAndReportsNotPaid() throws Exception {
        Application app = AppHost.pointAtServer();
        // Leaves touch mode, as on a TV remote, so the page's views can take focus and handle
        // keys.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // Registers the signed-in account under the authority the module queries. The other tests
        // skip this step.
        Robolectric.setupContentProvider(SignedInAccount.class, "com.welrirel.FxcIQIYIProvider");
        Payment.getInstance(app).thirdPartyPayment(PRODUCT, callBack);
        // Waits for the QR page, with a bound of 3000 passed to AppHost.until.
        Activity page = AppHost.until(ThirdPartyPaymentActivity.class, 3000);
        Drawable qr = null;
        // The QR image is set some time after the page opens. This loop polls up to 50 times at
        // 200 of looper time each, and stops as soon as a drawable appears.
        for (int t = 0; t < 50 && qr == null; t++) {
            AppHost.run(200);
            qr = ((ImageView) page.findViewById(R.id.payment_QRCode_image)).getDrawable();
        }
        // The page sets a RoundedBitmapDrawable, so its bitmap can be passed to the QR decoder.
        String content = MallTest.decode(((RoundedBitmapDrawable) qr).getBitmap());
        // The decoded text doubles as the failure message. It must be an http URL ending in
        // /pay/fxc/FZF plus digits.
        assertTrue(content, content.matches("http://.*/pay/fxc/FZF\\d+"));
        AppHost.snapshot(page, "payment-qr");

        // Two polls of the billing stand-in: the order stays unpaid and the page stays up.
        Thread.sleep(6500);
        // The sleep lets real time pass for the polls, and this run lets any results they posted
        // to the main looper be handled.
        AppHost.run(500);
        assertFalse(page.isFinishing());
        assertTrue(reported.isEmpty());

        // Backing out of an unpaid order closes the page and reports one failure.
        AppHost.key(page, KeyEvent.KEYCODE_BACK);
        assertTrue(page.isFinishing());
        // Built from the enum constant's string, so this expects exactly
        // "[QuitPaymentPageBeforePaying]".
        assertEquals("[" + Payment.ErrorCause.QuitPaymentPageBeforePaying + "]", reported.toString());
    }

    /** Without a signed-in operator account (no account provider) payment fails at once and no page opens. */
    @Test
    public void noAccountReportsNotLoggedIn() throws Exception {
        Application app = AppHost.pointAtServer();
        // No provider is registered here, so the account lookup finds nothing.
        Payment.getInstance(app).thirdPartyPayment(PRODUCT, callBack);
        // Runs the looper for up to 20 steps of 100, and stops at the first report.
        for (int t = 0; t < 20 && reported.isEmpty(); t++) {
            AppHost.run(100);
        }
        assertEquals("[AccountNotLogin]", reported.toString());
        // Robolectric records every activity start, so null means no page was requested.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** The result page as the QR page opens it for an order that was not paid. */
    @Test
    public void quitPageShowsNotPaid() throws Exception {
        Application app = AppHost.pointAtServer();
        // The extras use ThirdPartyPaymentActivity's keys. PaymentStatus false marks the order as
        // not paid.
        Activity quit = AppHost.start(new Intent(app, PaymentQuitActivity.class)
                .putExtra(ThirdPartyPaymentActivity.PaymentStatus, false)
                .putExtra(ThirdPartyPaymentActivity.PaymentShowName, "SVIP 1 year"));
        // An unpaid order must show the payment_buy_fail text.
        assertEquals(quit.getString(R.string.payment_buy_fail), ((TextView) quit.findViewById(R.id.id_payment_status)).getText().toString());
        assertEquals("SVIP 1 year", ((TextView) quit.findViewById(R.id.id_show_name)).getText().toString());
        AppHost.snapshot(quit, "payment-quit");
        // The quit button is what finishes the result page.
        quit.findViewById(R.id.id_btn_quit).performClick();
        assertTrue(quit.isFinishing());
    }
}
