/*
 * Runs one purchase as a QR-code payment screen and reports its outcome by local broadcast.
 * onCreate checks that the required libraries can be loaded, parses the product JSON from the
 * launching intent into fields and fills the view. It then fetches an access token and sends the
 * buy request on a worker thread. Worker threads hand server replies to mHandler on the main
 * thread: the buy reply draws the QR code and starts polling the order status every three seconds
 * until it reports success or failure. SendPaymentStatus broadcasts the outcome to Payment's
 * receiver, and the screen then moves to PaymentQuitActivity; pressing Back before success
 * broadcasts a quit cause.
 */
package com.welrirel.fxc.sharpaccountimpl.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qrcodeapi.QRCodeAPI;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welrirel.fxc.sharpaccountimpl.Account;
import com.welrirel.fxc.sharpaccountimpl.R;
import com.welrirel.fxc.sharpaccountimpl.callback.IAccessTokenCallBack;
import com.welrirel.fxc.sharpaccountimpl.debug.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;


public class ThirdPartyPaymentActivity extends Activity {
    /**
     * These action and extra keys are shared with Payment's receiver and PaymentQuitActivity, so
     * changing a value here changes it for both.
     */
    static final String INTENT_ACTION_PAY_STATUS = "com.welrirel.broadcast.action.pay_status";
    static final String PaymentStatus = "PaymentStatus";
    static final String PaymentShowName = "ShowName";
    static final String FailCause = "FailCause";
    /////////////////////////////////////////////////
    //后台信息
    private String AccessToken;
    private String Provider;
    private String OrderId;
    private String PackageId;
    private String CDId;
    private int PayAmount;                                                  //商品额度
    private String GoodsName;                                               //商品名称
    private int GoodsNum;                                                   //商品数量
    private String ValidTime;
    private String PrivateData;
    /////////////////////////////////////////////////
    //显示内容
    private String ShowName;
    private String ShowSubtitle;
    private String ShowPoster;
    /////////////////////////////////////////////////
    private Context mContext;
    /**
     * This becomes true only when the order status reports success; SendPaymentStatus, NextPage
     * and onBackPressed all read it.
     */
    private boolean payment_status = false;
    /**
     * This is the server order id from the buy reply, and every order-status poll uses it.
     */
    private String payOrderId;
    private ImageView payment_qr_image;
    private TextView payment_hint_text;
    private TextView payment_total_text;
    private TextView payment_show_name;
    private TextView payment_show_subtitle;
    private ImageView payment_show_poster_image;

    /**
     * Wraps the bitmap in a drawable whose corners are rounded with a radius of px pixels; the QR
     * code uses 6.
     */
    public Drawable getRoundedCorner(Bitmap src, int px) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), src);
        //修改圆角半径
        roundedBitmapDrawable.setCornerRadius(px);
        return roundedBitmapDrawable;

    }
    private static final String tag="roger";

    /**
     * FailCause is added only on failure, so a success broadcast carries just PaymentStatus=true.
     */
    private void SendPaymentStatus(String failcause) {
        LogUtil.v("roger", "payment_status: " + payment_status);
        LogUtil.v("roger", "cause: " + failcause);
        Intent intent = new Intent(INTENT_ACTION_PAY_STATUS);
        intent.putExtra(PaymentStatus, payment_status);
        if(!payment_status){
            intent.putExtra(FailCause, failcause);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Finishing after starting the result screen keeps this payment page out of the back stack.
     */
    private void NextPage() {
        Intent nextPageIntent = new Intent(ThirdPartyPaymentActivity.this, PaymentQuitActivity.class);
        nextPageIntent.putExtra(PaymentStatus, payment_status);
        nextPageIntent.putExtra(PaymentShowName, ShowName);
        startActivity(nextPageIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // After a success the broadcast has already been sent, so only an unpaid exit reports
        // QuitPaymentPageBeforePaying.
        if(!payment_status){
            SendPaymentStatus(Payment.ErrorCause.QuitPaymentPageBeforePaying.toString());// 付费时 中途退出付费画面
        }
        super.onBackPressed();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Holds the raw text of the last reply handled; both cases reuse it.
        String Result = "";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23: {
                    try {
                        Result = (String) msg.obj;
                        LogUtil.d(tag, "buy result" + Result);
                        JSONObject jsonObject = new JSONObject(Result);
                        String status = jsonObject.getString("Status");
                        // Data is read before the status check, so a reply without Data falls into
                        // the outer catch and is reported as a connection error.
                        JSONObject DataObject = jsonObject.getJSONObject("Data");
                        // The status is compared ignoring case, so "OK" and "ok" both lead to the
                        // QR branch; any other value is broadcast as the fail cause.
                        if (!status.equalsIgnoreCase("ok")) {
                            //状态不是ok，直接显示错误信息
                            SendPaymentStatus(status);
                            String ErrorMsg = DataObject.getString("Msg");
                            payment_hint_text.setText(ErrorMsg);
                        } else {
                            JSONObject result = DataObject.getJSONObject("result");
                            String qrcode = result.getString("qrcode");
                            // The QR bitmap is 500 by 500 pixels and is rounded with a radius of
                            // 6.
                            Bitmap mBitmap = QRCodeAPI.CreateImage(qrcode, 500, 500);
                            Drawable mbackground = getRoundedCorner(mBitmap, 6);
                            payment_qr_image.setImageDrawable(mbackground);
                            // A missing fzforderid is only logged, because polling starts only
                            // once the order id is known.
                            try {
                                payOrderId = result.getString("fzforderid");
                                GetPayOrderStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.d(tag, e.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(tag, e.toString());
                        // Any failure while parsing the buy reply shows the connection-error text
                        // and broadcasts the exception's text as the fail cause.
                        payment_hint_text.setText(R.string.payment_connect_error);
                        SendPaymentStatus(e.toString());
                    }
                    break;
                }
                case 1: {
                    try {
                        Result = (String) msg.obj;
                        LogUtil.d(tag, "Get order status Result = " + Result);
                        JSONObject jsonObject = new JSONObject(Result);
                        JSONObject msg_result = jsonObject.getJSONObject("Data");
                        String orderStatus = msg_result.getString("OrderStatus");
                        // getString returns a numeric JSON value as text too, so a number 4 also
                        // matches "4". Any other value, such as "2", schedules another poll three
                        // seconds later.
                        LogUtil.d(tag, "OrderStatus = " + orderStatus);
                        // 4、5：付款成功；3、6：付款失败；其它状态继续查询
                        if (orderStatus.equals("4") || orderStatus.equals("5")) {
                            payment_status = true;
                            SendPaymentStatus("");
                            //付款成功，关闭付款页面
                            NextPage();
                        } else if (orderStatus.equals("3")|| orderStatus.equals("6")) {
                            //付款失败，关闭付款页面
                            SendPaymentStatus(Payment.ErrorCause.PayFail.toString());
                            NextPage();
                        } else {
                            // Each unresolved status starts another delayed poll, so polling
                            // continues until a final status arrives or a reply fails to parse.
                            GetPayOrderStatus();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d(tag, e.toString());
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Waits three seconds on a new thread, queries the order with payOrderId and posts the reply
     * to mHandler as code 1. An interrupted sleep posts nothing.
     */
    private void GetPayOrderStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    String resultStr = Fxc_VOD_Account_API.GetPayOrderStatus(payOrderId);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = resultStr;
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentqrcodepage);
        payment_show_poster_image = (ImageView) findViewById(R.id.payment_show_poster_image);
        payment_show_subtitle = (TextView) findViewById(R.id.payment_show_subtitle_text);
        payment_show_name = (TextView) findViewById(R.id.payment_show_name_text);
        payment_total_text = (TextView) findViewById(R.id.payment_money_amount);
        payment_qr_image = (ImageView) findViewById(R.id.payment_QRCode_image);
        payment_hint_text = (TextView) findViewById(R.id.payment_hint);

        // This is set before CheckLibrary, which needs it for its failure broadcast.
        mContext = getApplicationContext();

        CheckLibrary();

        //获取上一个页面的交互数据
        Intent intent = getIntent();
        // Payment places this JSON string under THIRDPARTYPRODUCTDATA; getData fills the fields
        // from it before initView reads them.
        String thirdPartyProductData = intent.getStringExtra("THIRDPARTYPRODUCTDATA");
        LogUtil.v("roger", "thirdPartyProductData: "+ thirdPartyProductData);
        getData(thirdPartyProductData);
        //配置图片
        // 创建配置ImageLoader(所有的选项都是可选的,只使用那些你想要改变的)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                        // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        // 将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(config);
        // ImageLoader must be initialised before initView calls displayImage, which is why init
        // comes first.
        initView();
        // buy runs last so that the request uses the fields getData has already filled.
        buy();
    }

    /**
     * Probes each library with Class.forName and adds a line for each missing one. If any is
     * missing, it broadcasts a failure whose cause starts with "ClassNotFoundException:" and lists
     * them, then calls finish.
     */
    private void CheckLibrary() {
        String findErrorStr = "";
        if (!HasApacheHttp()){//Apache HTTP库
            findErrorStr += "ApacheHttp not found.\n";
        }
        if (!HasNineOldAndroids()){//动画效果库
            findErrorStr += "Nine old androids not found.\n";
        }
        if (!HasQRCodeAPI()){//生成二维码图片库
            findErrorStr += "QRCodeAPI not found.\n";
        }
        if (!HasUniversalImageLoader()){//图片加载库
            findErrorStr += "Universal image loader not found.";
        }
        if (!findErrorStr.equals("")) {
            String error = "ClassNotFoundException:\n" + findErrorStr;
            LogUtil.v("roger", error);
            Intent failIntent = new Intent(INTENT_ACTION_PAY_STATUS);
            failIntent.putExtra(PaymentStatus, payment_status);
            failIntent.putExtra(FailCause, error);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(failIntent);
            finish();
        }
    }

    private boolean HasNineOldAndroids() {
        try{
            Class.forName("com.nineoldandroids.animation.ObjectAnimator");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }

    private boolean HasApacheHttp() {
        try{
            Class.forName("org.apache.http.client.HttpClient");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }

    private boolean HasQRCodeAPI() {
        try{
            Class.forName("com.example.qrcodeapi.QRCodeAPI");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }

    private boolean HasUniversalImageLoader() {
        try{
            Class.forName("com.nostra13.universalimageloader.core.ImageLoader");
            return true;
        }catch(ClassNotFoundException e){
            return false;
        }
    }

    /**
     * The buy request is sent only once a token arrives; a token error is only logged.
     */
    private void buy() {
        Account.getInstance().asyncGetAccessToken(mContext, new IAccessTokenCallBack() {
            @Override
            public void onAccessTokenPrepared(String accessToken) {
                LogUtil.v("roger", "onAccessTokenPrepared");
                AccessToken = accessToken;
                CallBuyThirdPartyVip();
            }

            @Override
            public void onError(String errCode) {
                LogUtil.v("roger", "Get AccessToken Fail!, RootCause:"+errCode);
            }
        });
    }

    /**
     * Sends the buy request on a new thread, keeping the network call off the main thread, and
     * posts the reply to mHandler as code 23.
     */
    private void CallBuyThirdPartyVip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr = Fxc_VOD_Account_API.BuyThirdPartyVip(AccessToken, Provider, OrderId, PackageId, CDId, ValidTime, PayAmount, GoodsName, GoodsNum, PrivateData);
                Message msg = new Message();
                msg.what = 23;
                msg.obj = resultStr;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Shows icon_loading while the poster loads or when ShowPoster is empty, and rounds the loaded
     * image with a radius of 6.
     */
    private void initView() {
        //加载Poster
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        //图片在加载的过程中显示
                .showImageOnLoading(R.drawable.icon_loading)
                        //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.icon_loading)
                .displayer(new RoundedBitmapDisplayer(6))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(ShowPoster, payment_show_poster_image, options);
        if (ShowName != null) {
            payment_show_name.setText(ShowName);
        }
        if (ShowSubtitle != null) {
            payment_show_subtitle.setText(ShowSubtitle);
        }
        // The amount is divided by 100.0 for display: PayAmount 1999 gives the text " 19.99 ", and
        // 1500 gives " 15.0 ".
        double amount = PayAmount / 100.0;
        String TotalPriceString = " " + amount + " ";
        payment_total_text.setText(TotalPriceString);
    }

    //ThirdPartyProduct
    private void getData(String ThridPartyProduct) {
        try {
            JSONObject jsonObject = new JSONObject(ThridPartyProduct);
            Provider = jsonObject.getString("Provider");
            ShowPoster = jsonObject.getString("ShowPoster");
            ShowName = jsonObject.getString("ShowName");
            ShowSubtitle = jsonObject.getString("ShowSubtitle");
            JSONObject ThirdPartyProductInfo = jsonObject.getJSONObject("ThirdPartyProductInfo");
            OrderId = ThirdPartyProductInfo.getString("OrderId");
            PackageId = ThirdPartyProductInfo.getString("PackageId");
            if (TextUtils.isEmpty(PackageId)){
                CDId = ThirdPartyProductInfo.getString("CDId");
            }
            ValidTime = ThirdPartyProductInfo.getString("ValidTime");
            PayAmount = ThirdPartyProductInfo.getInt("PayAmount");
            GoodsName = ThirdPartyProductInfo.getString("GoodsName");
            GoodsNum = ThirdPartyProductInfo.getInt("GoodsNum");
            PrivateData = ThirdPartyProductInfo.getString("PrivateData");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
