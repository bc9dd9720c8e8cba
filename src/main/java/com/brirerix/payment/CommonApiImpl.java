/*
 * Supplies a user identifier and creates payment orders. getUuid returns either a cached token or
 * a pending ReplaySubject; checkLoginStatus asks the account service whether a user is logged in.
 * If one is, it fetches a third-party token and posts it to a check endpoint on its own thread,
 * then emits the returned uuid. If not, it opens the login screen and waits for a login-status
 * broadcast to rerun the check; if that screen does not exist it falls back to the device's
 * hardware address. emitToken and failToken both detach the pending subject under this object's
 * lock, so after a failure the next getUuid starts a new check.
 */
package com.brirerix.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.welrirel.fxc.sharpaccountimpl.Account;
import com.welrirel.fxc.sharpaccountimpl.OkHttpsHelper;
import com.welrirel.fxc.sharpaccountimpl.callback.ILoginStatusCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IObtainThirdpartyATCallBack;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.optimotion.tv.mall.bean.OrderSaveRequestBean;
import com.brirerix.payment.model.AuthResult;
import com.brirerix.payment.model.OrderResult;
import com.brirerix.payment.utils.MacUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.util.HashMap;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fsk 夏普账号系统
 */
class CommonApiImpl implements ICommonApi {

    private static final String TAG = "CommonApiImpl";
    private Context appContext;

    public CommonApiImpl(Context appContext) {
        // Only the application context is kept, because the login receiver is registered on it and
        // this object can outlive the calling activity.
        this.appContext = appContext.getApplicationContext();
    }


    @Override
    public Observable<AuthResult> getAuthResult() {
        return null;
    }

    @Override
    public synchronized Observable<String> getUuid(Activity activity) {
        // While no token is cached, all callers share one pending subject, and only the first call
        // starts a login check. The check answers on another thread, possibly before the caller
        // subscribes, so the subject replays the value. Once the token is cached, calls get it directly.
        if (TextUtils.isEmpty(token)) {
            ReplaySubject<String> subject = tokenSubject;
            if (subject == null){
                subject = tokenSubject = ReplaySubject.create();
                checkLoginStatus();
            }
            return subject;
        }
        // Nothing here clears token, so after the first success each call returns it without
        // checking login again.
        return Observable.just(token);
    }

    @Override
    public Observable<OrderResult> createOrder(Activity context, MallGoodsBean paramsBean, int payOption) {

        String accountCode = SPUtils.getInstance().getString("account_code");
        OrderSaveRequestBean bean = new OrderSaveRequestBean();
        bean.accountCode = accountCode;
        bean.goodId = paramsBean.goodId;
        bean.payPlatform = 4;
        return MRetrofitFactory.getInstance().getMainApi().createOrder_Post(bean)
                .flatMap(result -> {
                    if (result != null && result.isSuccess()) {
                        // A successful save is reported as code 303 (OrderResult.CODE_303), with
                        // the server's response data as data.
                        return Observable.just(new OrderResult(303, "", result.getData(), null));
                    }
                    // A null or unsuccessful response arrives as an item with CODE_ERROR, not as
                    // onError, so subscribers must check code.
                    return Observable.just(OrderResult.ofError(result == null ? new Exception("接口返回数据为空") : new Exception(result.getMsg())));
                });
    }

    /**
     * Reruns the login check on each login-status broadcast while a uuid request is pending. The
     * broadcast's own status is only logged, because checkLoginStatus queries the account service
     * again.
     */
    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean loginStatus = intent.getBooleanExtra("login_status", false);
            Log.v(TAG, "收到夏普账号登录状态变化，login_status = " + loginStatus);
            if(tokenSubject != null) {
                checkLoginStatus();
            }
        }
    };
    /**
     * The pending request shared by all getUuid callers. Null means no check is in flight, and
     * emitToken and failToken set it back to null when a check ends.
     */
    private volatile ReplaySubject<String> tokenSubject;
    /**
     * Guarded by this object's lock, so the receiver is registered at most once and unregistered
     * only if it was registered.
     */
    private boolean loginReceiverRegistered;
    private static final String CHECK_TOKEN_URL = "https://api.partner.example/fsk_vip/CheckToken";
    private static final String THIRD_PARTY_ID = "YOUR_THIRD_PARTY_ID";
    private volatile String token;

    /**
     * Runs one full check. Its callbacks end the request through emitToken or failToken, except
     * the not-logged-in path, which leaves the subject pending until a broadcast triggers another
     * check.
     */
    private void checkLoginStatus(){
        Account.getInstance().asyncGetLoginStatus(appContext, new ILoginStatusCallBack() {
            @Override
            public void onLoginStatus(boolean aBoolean) {
                Log.v(TAG, "asyncGetLoginStatus LoginStatus = " + aBoolean);
                if(aBoolean){
                    Account.getInstance().asyncObtainThirdpartyAT(appContext, THIRD_PARTY_ID, new IObtainThirdpartyATCallBack() {
                        @Override
                        public void onThirdPartyATPrepared(String resultJson) {
                            Log.v(TAG, "asyncObtainThirdpartyAT result received");
                            if(!TextUtils.isEmpty(resultJson)){
                                try {
                                    JSONObject jsonObject = new JSONObject(resultJson);
                                    int tokenExpriy = jsonObject.optInt("token_expriy");
                                    String userName = jsonObject.optString("userName");
                                    String thirdPartyToken = jsonObject.optString("token");
                                    // okhttpsPost returns the response body directly, so the
                                    // request blocks; running it on a new thread keeps the account
                                    // service's callback thread free.
                                    new Thread(()->checkToken(userName, thirdPartyToken)).start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    failToken(e);
                                }
                            }else{
                                failToken(new Exception("ThirdpartyAT is empty"));
                            }
                        }

                        // Posts userName, thirdPartyToken and the third-party id as JSON. A reply
                        // with code 1 yields result.uuid as the token. Any other code (0 when the
                        // field is absent) fails the request with the server's msg, and an
                        // unparsable reply fails it with the JSONException.
                        private void checkToken(String userName, String thirdPartyToken) {
                            try {
                                JSONObject jsonToken = new JSONObject();
                                jsonToken.putOpt("userName", userName);
                                jsonToken.putOpt("thirdPartyToken", thirdPartyToken);
                                jsonToken.putOpt("thirdParty", THIRD_PARTY_ID);
                                String result = OkHttpsHelper.okhttpsPost(CHECK_TOKEN_URL,
                                        jsonToken.toString(), Headers.of(new HashMap<>()));
                                Log.v(TAG,"checkToken Result = "+result);
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if(code == 1){
                                    JSONObject jsonResult = jsonObject.optJSONObject("result");
                                    emitToken(jsonResult.optString("uuid"));

                                }else{
                                    String msg = jsonObject.optString("msg");
                                    failToken(new Exception("checkToken Error, code = " + code + ", msg = " + msg));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failToken(e);
                            }
                        }

                        @Override
                        public void onError(int i, String err) {
                            Log.v(TAG, "asyncObtainThirdpartyAT Error = " + err + " , code = " + i);
                            failToken(new Exception(err));
                        }
                    });
                }else{
                    Log.v(TAG, "唤醒登录页面");
                    // Registering after the launch means no receiver is left behind when the login
                    // screen does not exist and the address fallback is used instead.
                    try {
                        Account.startSharpAccountLogin(appContext);
                        registerLoginReceiver();
                    } catch (ActivityNotFoundException e) {
                        //非夏普电视，无账号功能，使用 mac 地址
                        e.printStackTrace();
                        Log.v(TAG, "不是夏普电视");
                        // The address string is cached as the token just like a server uuid, so
                        // later getUuid calls keep returning it.
                        emitToken(MacUtil.getMacAddress2());
                    }
                }
            }

            @Override
            public void onError(String s) {
                Log.v(TAG, "asyncGetLoginStatus Error = " + s);
                failToken(new Exception(s));
            }
        });
    }


    private synchronized void registerLoginReceiver() {
        if (loginReceiverRegistered) {
            return;
        }
        IntentFilter loginFilter = new IntentFilter("com.welrirel.fxc.intent.action.loginstatus");
        appContext.registerReceiver(loginStatusReceiver,loginFilter);
        loginReceiverRegistered = true;
    }

    /**
     * Caches the token and detaches the subject and receiver under the lock, then emits outside
     * the lock so subscriber code never runs while this object is locked. With no pending subject,
     * the value is only cached.
     */
    private void emitToken(String value) {
        ReplaySubject<String> subject;
        synchronized (this) {
            token = value;
            subject = tokenSubject;
            tokenSubject = null;
            if (loginReceiverRegistered) {
                appContext.unregisterReceiver(loginStatusReceiver);
                loginReceiverRegistered = false;
            }
        }
        if (subject != null) {
            subject.onNext(value);
        }
    }

    /**
     * Unlike emitToken, this caches nothing and leaves any login receiver registered, so the next
     * getUuid call creates a new subject and starts another check. A second failure after the
     * first finds no subject and is dropped.
     */
    private void failToken(Throwable e) {
        ReplaySubject<String> subject;
        synchronized (this) {
            subject = tokenSubject;
            tokenSubject = null;
        }
        if (subject != null) {
            subject.onError(e);
        }
    }
}
