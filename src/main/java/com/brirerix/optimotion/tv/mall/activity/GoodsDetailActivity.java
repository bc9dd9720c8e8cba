/*
 * Shows one shop item on a TV screen and drives its purchase. initData fetches two things in
 * parallel, whether the account has bought the item and the item's details; showGoodsData then
 * picks which price to show, stores it in goods.realPrice, and fills the banner, texts and HTML
 * description. A buy click picks a payType from the stored memberLevel and the item's catalogId
 * and creates an order through ICommonApi. handlePayResult reacts to the result code, which can
 * open a QR code dialog and start polling the pay result once a second until it succeeds, fails or
 * times out. The fields memberLevel, goods, payType and payAccount carry state between these
 * callbacks.
 */
package com.brirerix.optimotion.tv.mall.activity;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.focus.FocusBorder;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.optimotion.tv.mall.bean.OrderInfoBean;
import com.brirerix.optimotion.tv.mall.bean.PayResultRequestBean;
import com.brirerix.optimotion.tv.mall.dialog.QrCodeDialog;
import com.brirerix.payment.ICommonApi;
import com.brirerix.payment.model.OrderResult;
import com.brirerix.payment.utils.MacUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private View throughLine, throughLine2;
    private XBanner bannerGoods;
    private TextView nameText, priceDescText, price2DescText, priceText, price2Text, eventText;
    private TextView buyButton, buy2Button;
    private TextView descText;
    private WebView webView;
    private TextView originPriceText, originPrice2Text;
    /**
     * Read from SPUtils in initViews; onClick handles the values 1, 2 and 3, and it becomes 3
     * after a successful upgrade.
     */
    private int memberLevel;

    private MallGoodsBean goods;
    /**
     * Set on each buy click before the order is created; handlePayResult reads it afterwards to
     * decide whether a paid order triggers upgradeToVip.
     */
    private int payType = 1;
    /**
     * The running pay-result poll, or null when none runs; it is kept apart from
     * compositeDisposable so that dismissing the QR dialog can stop it alone.
     */
    private Disposable pollDisposable;
    /**
     * Last uuid fetched during polling; saveAccountAfterPay sends it as operatorAccount.
     */
    private String payAccount;

    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public void initViews() {
        bannerGoods = (XBanner) findViewById(R.id.banner_goods);
        nameText = (TextView) findViewById(R.id.tv_name);
        originPriceText = (TextView) findViewById(R.id.tv_price_origin);
        priceText = (TextView) findViewById(R.id.tv_price);
        eventText = (TextView) findViewById(R.id.tv_event);
        buyButton = (TextView) findViewById(R.id.tv_buy);
        descText = (TextView) findViewById(R.id.tv_des);
        webView = (WebView) findViewById(R.id.webview);
        originPrice2Text = (TextView) findViewById(R.id.tv_price_origin2);
        price2Text = (TextView) findViewById(R.id.tv_price2);
        buy2Button = (TextView) findViewById(R.id.tv_buy2);
        // Alpha 0 makes the WebView background transparent, so only the HTML content draws over
        // the activity.
        webView.getBackground().setAlpha(0);
        memberLevel = SPUtils.getInstance().getInt("member_level");
        throughLine = findViewById(R.id.v_through_line);
        throughLine2 = findViewById(R.id.v_through_line2);
        priceDescText = (TextView) findViewById(R.id.tv_price_desc);
        price2DescText = (TextView) findViewById(R.id.tv_price2_desc);
    }

    @Override
    public void initData() {
        // Gives the first buy button focus half a second after the screen starts, so
        // remote-control navigation begins there.
        buyButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                buyButton.requestFocus();
            }
        }, 500L);
        String goodsId = getIntent().getStringExtra("id");
        String operatorAccount = SPUtils.getInstance().getString("account_code");
        // zip emits once, only after both requests return, and packs them as [purchase result,
        // goods detail], the order showGoodsData depends on. If either request fails, the error is
        // only printed and the screen stays unfilled.
        compositeDisposable.add(Observable.zip(MRetrofitFactory.getInstance().getMainApi().getGoodIsBuy_GET(goodsId, operatorAccount),
                MRetrofitFactory.getInstance().getMainApi().getMallGoodDetail_GET(goodsId),
                (BiFunction<BaseEntity, BaseEntity, Object[]>) (memberEntity, goodsEntity) -> new Object[]{memberEntity, goodsEntity})
                .compose(applySchedulers())
                .subscribe(this::showGoodsData, Throwable::printStackTrace));
    }

    private void showGoodsData(Object[] objects) throws Exception {
        BaseEntity memberEntity = (BaseEntity) objects[0];
        BaseEntity goodsEntity = (BaseEntity) objects[1];

        // The purchase result's data is cast to Boolean; only false together with a non-empty
        // firstPrice selects the first-order price.
        boolean isFirst = (Boolean) memberEntity.getData();
        goods = (MallGoodsBean) goodsEntity.getData();

        // 是否首单
        if (!isFirst && !TextUtils.isEmpty(goods.firstPrice)) {
            // Example: with firstPrice set and isFirst false, orderPrice is shown struck through,
            // firstPrice is shown as the main price under the first-price label, and realPrice
            // becomes firstPrice.
            showOrderPrice(goods.orderPrice, true);
            showPromotePrice(goods.firstPrice, true, true);
            goods.realPrice = goods.firstPrice;
        } else {
            // With isPromote "1", orderPrice is struck through and promotePrice shows under the
            // activity-price label; otherwise orderPrice is shown plainly and the promote views
            // are hidden.
            if ("1".equals(goods.isPromote)) {
                showOrderPrice(goods.orderPrice, true);
                showPromotePrice(goods.promotePrice, false, true);
                goods.realPrice = goods.promotePrice;
            } else {
                showOrderPrice(goods.orderPrice, false);
                showPromotePrice(goods.promotePrice, false, false);
                goods.realPrice = goods.orderPrice;
            }
        }

        // Only files with imgType "2" go to the banner; onClick reads imgType "1" as the QR code
        // image.
        List<MallGoodsBean.FilesBean> files = new ArrayList<>();
        if (goods.files != null && goods.files.size() > 0) {
            for (MallGoodsBean.FilesBean bean : goods.files) {
                if ("2".equals(bean.imgType)) {
                    files.add(bean);
                }
            }
        }
        bannerGoods.setBannerData(R.layout.item_goods_detail_banner, files);
        bannerGoods.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
                if (model != null) {
                    SimpleBannerInfo bannerInfo = (SimpleBannerInfo) model;
                    if (bannerInfo.getXBannerUrl() != null) {
                        GlideUtils.getInstance().loadImageDefault(getContext(),
                                bannerInfo.getXBannerUrl().toString(), imageView);
                    }
                }
            }
        });
        bannerGoods.setAutoPalyTime(2000);
        // The banner's pager is made unfocusable so D-pad focus moves between the buttons instead
        // of landing on the banner.
        bannerGoods.getViewPager().setFocusable(false);
        bannerGoods.getViewPager().setFocusableInTouchMode(false);

        nameText.setText(goods.goodName);
        eventText.setText(goods.buyDesc);
        descText.setText(goods.goodIntrod);

        if (!TextUtils.isEmpty(goods.goodDetail)) {
            // Every occurrence of "width" and "height" is removed from the detail markup,
            // including inside other words. A viewport tag and an img style capping images at 100%
            // width are then appended, so images scale to the WebView instead of keeping fixed
            // sizes.
            String detailHtml = goods.goodDetail.replace("width", "")
                    .replace("height", "")
                    + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\">\n" +
                    "\n" +
                    "<style type=\"text/css\">\n" +
                    "img{\n" +
                    "    display: inline-block;\n" +
                    "    max-width: 100%;\n" +
                    "}\n" +
                    "</style>";
            // With a null base URL the page loads as about:blank, so relative links in the markup
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, detailHtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * isOrderFirst toggles the strike-through lines over both original-price texts. Each view
     * exists twice, next to tv_buy and tv_buy2, and both copies are updated the same way.
     */
    private void showOrderPrice(String orderPrice, boolean isOrderFirst) {
        if (originPriceText != null) {
            originPriceText.setText(getResources().getString(R.string.goods_price_unit, orderPrice));
        }
        if (originPrice2Text != null) {
            originPrice2Text.setText(getResources().getString(R.string.goods_price_unit, orderPrice));
        }
        if (throughLine != null) {
            throughLine.setVisibility(isOrderFirst ? View.VISIBLE : View.INVISIBLE);
        }
        if (throughLine2 != null) {
            throughLine2.setVisibility(isOrderFirst ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * isMain shows or hides all four price and label views (INVISIBLE keeps their space); isFirst
     * only chooses the label text, first-price or activity-price.
     */
    private void showPromotePrice(String price, boolean isFirst, boolean isMain) {
        if (priceText != null) {
            priceText.setText(getResources().getString(R.string.goods_price_unit, price));
            priceText.setVisibility(isMain ? View.VISIBLE : View.INVISIBLE);
        }
        if (price2Text != null) {
            price2Text.setText(getResources().getString(R.string.goods_price_unit, price));
            price2Text.setVisibility(isMain ? View.VISIBLE : View.INVISIBLE);
        }
        if (priceDescText != null) {
            priceDescText.setText(getResources().getString(isFirst ? R.string.goods_first_price : R.string.goods_activity_price));
            priceDescText.setVisibility(isMain ? View.VISIBLE : View.INVISIBLE);
        }
        if (price2DescText != null) {
            price2DescText.setText(getResources().getString(isFirst ? R.string.goods_first_price : R.string.goods_activity_price));
            price2DescText.setVisibility(isMain ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void initListeners() {
        final FocusBorder focusBorder = new FocusBorder.Builder()
                .asColor().borderWidth(1.0f).noShadow().noShimmer().build(this);
        // The callback hides the border and only moves the selected state from the old focused
        // view to the new one, so selector drawables mark focus instead of a drawn border.
        focusBorder.boundGlobalFocusListener(new FocusBorder.OnFocusCallback() {
            @Nullable
            @Override
            public FocusBorder.Options onFocus(@Nullable View oldFocus, @Nullable View newFocus) {
                if (oldFocus != null) {
                    oldFocus.setSelected(false);
                }
                if (newFocus != null) {
                    newFocus.setSelected(true);
                }
                focusBorder.setVisible(false);
                return null;
            }
        });
        buyButton.setOnClickListener(this);
        buy2Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy:
            case R.id.tv_buy2:
                // goods stays null until showGoodsData runs, so clicks before the data arrives are
                // ignored.
                if (goods == null) {
                    return;
                }
                Observable<OrderResult> observable = null;
                // Items with paypal "2" are not ordered here: the first file with imgType "1"
                // supplies the image for a QR dialog and nothing else happens; qrCodeUrl stays
                // null if there is no such file.
                if ("2".equals(goods.paypal)) {
                    String qrCodeUrl = null;
                    for (MallGoodsBean.FilesBean bean : goods.files) {
                        if ("1".equals(bean.imgType)) {
                            qrCodeUrl = bean.url;
                            break;
                        }
                    }
                    new QrCodeDialog(this, qrCodeUrl, true).show();
                    return;
                }

                // Level 1 always orders with payType 1. Level 2 shows the already-VIP toast for
                // catalogId 1, orders with payType 2 for catalogId 2, and otherwise uses payType
                // 1. Level 3 refuses catalogIds 1 and 2 and orders other items with payType 1. Any
                // other level leaves observable null, so the click does nothing more.
                switch (memberLevel) {
                    case 1:
                        payType = 1;
                        observable = ICommonApi.getInstance().createOrder(this, goods, payType);
                        break;
                    case 2:
                        if (goods.catalogId == 1) {
                            ToastUtil.showRes(this, R.string.goods_vip_already);
                        } else if (goods.catalogId == 2) {
                            payType = 2;
                            observable = ICommonApi.getInstance().createOrder(this, goods, payType);
                        } else {
                            payType = 1;
                            observable = ICommonApi.getInstance().createOrder(this, goods, payType);
                        }
                        break;
                    case 3:
                        if (goods.catalogId == 1 || goods.catalogId == 2) {
                            ToastUtil.showRes(this, R.string.goods_svip_already);
                        } else {
                            payType = 1;
                            observable = ICommonApi.getInstance().createOrder(this, goods, payType);
                        }
                        break;
                }
                if (observable != null) {
                    // The progress dialog is dismissed again in handlePayResult or in onPayError.
                    ProgressDialog.show(getContext());
                    compositeDisposable.add(observable.compose(applySchedulers())
                            .subscribe(this::handlePayResult, GoodsDetailActivity::onPayError));
                }
                break;
        }
    }

    private void handlePayResult(OrderResult orderResult) throws Exception {
        ProgressDialog.dismiss();
        // Codes not listed here show nothing beyond dismissing the progress dialog.
        switch (orderResult.code) {
            // As OrderResult defines them: 100 paid, 200 cancelled.
            case 100:
                // A paid payType 2 order at level 2 also raises the account to level 3; every
                // other paid order only shows the success toast.
                if (payType == 2 && memberLevel == 2) {
                    upgradeToVip();
                    if (!TextUtils.isEmpty(orderResult.message)) {
                        ToastUtil.show(getContext(), orderResult.message);
                    }
                } else {
                    ToastUtil.showRes(this, R.string.goods_pay_success);
                }
                break;
            // 400 shows the throwable's message only on the level-2, payType-2 path; otherwise it
            // is silent.
            case 400:
                if (payType == 2 && memberLevel == 2) {
                    if (orderResult.throwable != null && !TextUtils.isEmpty(orderResult.throwable.getMessage())) {
                        ToastUtil.show(getContext(), orderResult.throwable.getMessage());
                    }
                }
                break;
            case 303:
                // 303 carries an OrderInfoBean whose aliQrCode is shown in a QR dialog and then
                // polled for payment.
                OrderInfoBean orderInfo = (OrderInfoBean) orderResult.data;
                showAliQrCode(orderInfo);
                break;
            case 200:
                ToastUtil.showLong(getContext(), orderResult.message);
                break;
        }
    }

    /**
     * Static, so it touches no activity fields; it only logs the error and closes the shared
     * progress dialog.
     */
    private static void onPayError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        ProgressDialog.dismiss();
    }

    /**
     * Posts memberLevel 3 for the stored account. On success the stored preference and the field
     * both become 3, so later clicks follow the level-3 rules.
     */
    private void upgradeToVip() {
        ProgressDialog.show(getContext());
        Map<String, Object> params = new HashMap<>();
        params.put("accountCode", SPUtils.getInstance().getString("account_code"));
        params.put("memberLevel", 3);
        ReqUtil.request(getContext(), MRetrofitFactory.getInstance().getMainApi().updateFamily_Post(params), new Consumer<BaseEntity<Object>>() {
            @Override
            public void accept(BaseEntity<Object> objectBaseEntity) throws Exception {
                onUpgradeSuccess(objectBaseEntity);
            }

            public void onUpgradeSuccess(BaseEntity<Object> objectBaseEntity) throws Exception {
                SPUtils.getInstance().put("member_level", 3);
                memberLevel = 3;
                ToastUtil.showRes(getContext(), R.string.goods_upgraded_to_vip);
            }
        });
    }

    private void showAliQrCode(OrderInfoBean orderInfo) {
        // Without a QR code neither a dialog nor polling starts.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.aliQrCode)) {
            ToastUtil.show(this, "qrcode is empty");
            return;
        }
        QrCodeDialog qrCodeDialog = new QrCodeDialog(this, "请使用支持宝扫描二维码", orderInfo.aliQrCode, false);
        // Every way the dialog closes (by the user, on success or on a poll error) stops polling,
        // so this listener is the single cleanup point.
        qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                disposePoll();
            }
        });
        qrCodeDialog.show();

        // Polling starts after the dialog is shown; the dialog is passed along so that success or
        // failure can close it.
        startPayPolling(qrCodeDialog, orderInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a poll that is still running when the activity goes away.
        disposePoll();
        System.exit(0);
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    private void disposePoll() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
    }

    private void startPayPolling(QrCodeDialog qrCodeDialog, OrderInfoBean orderInfo) {
        // interval emits 0, 1, 2, … starting one second after subscription; each tick fetches a
        // uuid and then posts the pay-result request for the order. flatMap does not wait for the
        // previous request, so requests can overlap. Any error, including the timeout, ends the
        // stream in onPollError.
        pollDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .flatMap(aLong -> checkPayTimeout(aLong))
                .flatMap(uuid -> requestPayResult(orderInfo, uuid))
                .compose(applySchedulers())
                .subscribe(baseEntity -> saveAccountAfterPay(qrCodeDialog, baseEntity)
                        , throwable -> onPollError(qrCodeDialog, throwable));
    }

    private ObservableSource<String> checkPayTimeout(Long tick) throws Exception {
        // Ticks 0 to 299 keep polling; tick 300, about 301 seconds after the start, emits a
        // TimeoutException whose message onPollError shows as a toast.
        if (tick < 300) {
            return ICommonApi.getInstance().getUuid(this);
        } else {
            return Observable.error(new TimeoutException("二维码已失效"));
        }
    }

    private ObservableSource<? extends BaseEntity> requestPayResult(OrderInfoBean orderInfo, String uuid) throws Exception {
        // Stores the latest uuid as a side effect; saveAccountAfterPay reads it once payment
        // succeeds.
        payAccount = uuid;
        PayResultRequestBean requestBean = new PayResultRequestBean();
        requestBean.accountCode = SPUtils.getInstance().getString("account_code");
        requestBean.orderId = orderInfo.orderId;
        return MRetrofitFactory.getInstance().getMainApi().payResult_Post(requestBean);
    }

    private void saveAccountAfterPay(QrCodeDialog qrCodeDialog, BaseEntity baseEntity) throws Exception {
        // Failed responses or responses without data are ignored and polling continues. The first
        // successful one closes the dialog, and through the dismiss listener that also disposes
        // the poll.
        if (baseEntity.getData() == null || !baseEntity.isSuccess()) {
            return;
        }
        qrCodeDialog.dismiss();

        SaveFamilyAccountResult accountResult = new SaveFamilyAccountResult();
        accountResult.operatorAccount = payAccount;
        accountResult.hardwareCode = MacUtil.getMacAddress2();
        // Looks up the family record by the polled uuid and the device MAC address;
        // checkMemberLevel uses the result to decide on an upgrade.
        compositeDisposable.add(MRetrofitFactory.getInstance().getMainApi().selectSingleFamily_Post(accountResult)
                .compose(applySchedulers())
                .subscribe(this::checkMemberLevel, this::onSaveError));
    }

    private void checkMemberLevel(BaseEntity baseEntity) throws Exception {
        if (baseEntity.isSuccess() && baseEntity.getData() != null) {
            SaveFamilyAccountResult result = (SaveFamilyAccountResult) baseEntity.getData();
            // Upgrades only when the server level is higher than the local one: server 3 against
            // local 2 calls upgradeToVip, while an equal or lower level shows the plain success
            // toast.
            if (result.memberLevel > memberLevel) {
                upgradeToVip();
            } else {
                ToastUtil.showRes(GoodsDetailActivity.this, R.string.goods_pay_success);
            }
        }
    }

    private void onSaveError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        // A failed lookup still reports success, because the poll already confirmed the payment.
        ToastUtil.showRes(GoodsDetailActivity.this, R.string.goods_pay_success);
    }

    private void onPollError(QrCodeDialog qrCodeDialog, Throwable throwable) throws Exception {
        // Dismissing here also runs disposePoll through the dismiss listener.
        qrCodeDialog.dismiss();
        ToastUtil.showLong(GoodsDetailActivity.this, throwable.getMessage());
        throwable.printStackTrace();
    }
}
