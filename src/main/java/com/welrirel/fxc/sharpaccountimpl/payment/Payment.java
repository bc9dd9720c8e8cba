/*
 * Starts a third-party purchase once an account is confirmed logged in, and relays the purchase
 * outcome to a callback supplied by the caller. A single lazily created instance holds the
 * application context and registers a local broadcast receiver for the pay-status action when it
 * is built. thirdPartyPayment stores the callback, asks Account for the login status and, if
 * logged in, launches ThirdPartyPaymentActivity with the product data. That activity later
 * broadcasts the result, which the receiver turns into onPaymentSuccess or onPaymentFail.
 * DestroyPaymentSDK unregisters the receiver and drops the instance, so the next getInstance
 * builds a fresh one.
 */
package com.welrirel.fxc.sharpaccountimpl.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.welrirel.fxc.sharpaccountimpl.Account;
import com.welrirel.fxc.sharpaccountimpl.callback.ILoginStatusCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IThirdPartyPaymentCallBack;
import com.welrirel.fxc.sharpaccountimpl.debug.LogUtil;

import java.util.Objects;

public class Payment {
    /**
     * ThirdPartyPaymentActivity sends the toString() values of these as fail causes.
     */
    public enum ErrorCause {
        PayFail,            // 付款失败
        QuitPaymentPageBeforePaying // 付费时 中途退出付费画面
    }
    private static Payment instance = null;
    private Context mContext;
    /**
     * Each thirdPartyPayment call overwrites this, so results reach the latest caller's callback.
     */
    private IThirdPartyPaymentCallBack callback;
    private static final String TAG = "FxcPayment";
    private LocalBroadcastManager mLocalBroadcastManager;
    private PayBroadcastReceiver mPayBroadcastReceiver = null;

    /**
     * Keeping the application context avoids holding an Activity in the static instance, and the
     * receiver is registered before any payment screen can broadcast.
     */
    private Payment(Context context) {
        mContext = context.getApplicationContext();
        registerPayStatusReceiver();
    }

    /**
     * Only the application context of the call that creates the instance is kept; the context
     * argument of every later call is ignored.
     */
    public static Payment getInstance(Context context) {
        if (instance == null) {
            instance = new Payment(context);
        }
        return instance;
    }

    private void registerPayStatusReceiver() {
        IntentFilter freq = new IntentFilter();
        freq.addAction(ThirdPartyPaymentActivity.INTENT_ACTION_PAY_STATUS);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mPayBroadcastReceiver = new PayBroadcastReceiver();
        mLocalBroadcastManager.registerReceiver(mPayBroadcastReceiver, freq);
    }

    /**
     * After this call the object receives no results, so call getInstance again to get a new,
     * registered instance.
     */
    public void DestroyPaymentSDK() {
        LogUtil.v("---DestroyPaymentSDK---");
        if (mPayBroadcastReceiver != null) {
            try {
                mLocalBroadcastManager.unregisterReceiver(mPayBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPayBroadcastReceiver = null;
        }
        instance = null;
    }

    /**
     * Results arrive only through callBack: at once if the login check fails (AccountNotLogin's
     * name or the error code), otherwise later from the pay-status broadcast.
     */
    public void thirdPartyPayment(final String thirdpartyproductdata, final IThirdPartyPaymentCallBack callBack) {
        callback = callBack;

        Account.getInstance().asyncGetLoginStatus(mContext, new ILoginStatusCallBack() {
            @Override
            public void onLoginStatus(boolean isLogin) {
                if (isLogin) {
                    startThirdPartyPayment(mContext, thirdpartyproductdata);
                } else {
                    LogUtil.v("start payment fail,because there doesn't logined account!");
                    callBack.onPaymentFail(com.welrirel.fxc.sharpaccountimpl.Account.ErrorCause.AccountNotLogin.toString());
                }
            }

            @Override
            public void onError(String errCode) {
                LogUtil.v("RootCause = " + errCode);
                callBack.onPaymentFail(errCode);
            }
        });
    }

    /**
     * Works like the two-argument overload, but after reporting a missing login it also opens the
     * login page through the given activity.
     */
    public void thirdPartyPayment(final Activity activity, final String thirdpartyproductdata, final IThirdPartyPaymentCallBack callBack) {
        callback = callBack;

        Account.getInstance().asyncGetLoginStatus(mContext, new ILoginStatusCallBack() {
            @Override
            public void onLoginStatus(boolean isLogin) {

                if (isLogin) {
                    startThirdPartyPayment(mContext, thirdpartyproductdata);
                } else {
                    LogUtil.v("start payment fail,because there doesn't logined account!");
                    callBack.onPaymentFail(com.welrirel.fxc.sharpaccountimpl.Account.ErrorCause.AccountNotLogin.toString());
                    com.welrirel.fxc.sharpaccountimpl.Account.callLoginPageOnUIthread(activity, activity);
                }
            }

            @Override
            public void onError(String errCode) {
                LogUtil.v("RootCause = " + errCode);
                callBack.onPaymentFail(errCode);
            }
        });
    }

    private void startThirdPartyPayment(Context context, String thirdpartyproductdata) {
        LogUtil.v("-------startThirdPartyPayment-------");
        Intent  intent = new Intent();
        intent.setClass(context, ThirdPartyPaymentActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("PAYMENTTYPE", 0);
        extras.putString("FROM", getFromAPK());
        extras.putString("THIRDPARTYPRODUCTDATA", thirdpartyproductdata);
        intent.putExtras(extras);

        // Android requires NEW_TASK to start an activity from the application context, which both
        // overloads pass here. SINGLE_TOP reuses the payment screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String getFromAPK() {
        return "";
    }

    /**
     * LocalBroadcastManager delivers this on the main thread. A missing PaymentStatus extra reads
     * as false, so it is reported as a failure, with the FailCause extra passed through as is.
     */
    private class PayBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), ThirdPartyPaymentActivity.INTENT_ACTION_PAY_STATUS)) {
                boolean paymentStatus = intent.getBooleanExtra(ThirdPartyPaymentActivity.PaymentStatus, false);
                String failCause = intent.getStringExtra(ThirdPartyPaymentActivity.FailCause);
                if (paymentStatus) {
                    callback.onPaymentSuccess();
                } else {
                    callback.onPaymentFail(failCause);
                }
            }
        }
    }
}
