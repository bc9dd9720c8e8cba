package com.brirerix.optimotion.tv.mall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.mall.bean.MemberInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderSaveRequestBean;

public class PayUtil {
    private MemberInfoBean memberInfo;
    private int payType;
    private Context context;
    /**
     * Request code used when starting the payment screen; the caller's onActivityResult should
     * compare against it.
     */
    public static final int PAY_REQUEST_CODE=299;
    /**
     * Construction is the only entry point and sends the request at once: payType 0 only saves the
     * order, while every other value, negative ones included, goes on to payment.
     */
    public PayUtil(Context context, MemberInfoBean memberInfo, int payType) {
        this.memberInfo = memberInfo;
        this.payType = payType;
        this.context=context;
        if(payType == 0){
            saveOrderOnly();
        }else{
            launchPaymentWebView();
        }
    }

    private void launchPaymentWebView() {
        final OrderSaveRequestBean bean = new OrderSaveRequestBean();
        bean.catalogId = memberInfo.catalogId;
        bean.goodId = memberInfo.goodId;
        bean.accountCode = SPUtils.getInstance().getString("account_code");
        // The amount charged is promotePrice, which is also sent as payment in the view URI, while
        // orderPrice goes out as the listed price.
        bean.payAmount = memberInfo.promotePrice;

        RequestManager.getInstance().createOrder(bean, new BaseObserver<OrderInfoBean>() {
            @Override
            protected void onSuccess(BaseEntity<OrderInfoBean> o) throws Exception {
                if(o.getData() != null){
                    // The order id exists only once the server answers, so the payment URI can
                    // only be built here; with null data nothing is opened.
                    long orderId = o.getData().orderId;
                    String uri = "kbro://stb.payment.webview?" +
                            "app=YOUR_APP_ID"+
                            "&memberId="+SPUtils.getInstance().getString("account_code")+
                            "&type=MEMBER_01"+
                            "&price="+memberInfo.orderPrice+
                            "&payment="+memberInfo.promotePrice+
                            "&orderId="+orderId+
                            "&orderDate="+"20200608142759";
                    System.out.println("okhttp"+uri);
                    // If no installed app handles the kbro scheme, the check below skips the
                    // launch and the caller receives no result.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // 验证是否可以打开
                    if (intent.resolveActivity(MyApplication.getInstance().getPackageManager()) != null) {
                        ((Activity)context).startActivityForResult(intent,PAY_REQUEST_CODE);
                    }
                }

            }

            @Override
            protected void onFailure(ApiException e) throws Exception {

            }
        });


    }

    /**
     * Sends the same request as the payment path but does nothing with the returned order.
     */
    private void saveOrderOnly() {

        final OrderSaveRequestBean bean = new OrderSaveRequestBean();
        bean.catalogId = memberInfo.catalogId;
        bean.goodId = memberInfo.goodId;
        bean.accountCode = SPUtils.getInstance().getString("account_code");
        bean.payAmount = memberInfo.promotePrice;

        RequestManager.getInstance().createOrder(bean, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity o) throws Exception {
                if(o.getData() != null){
                    o.getData();
                }
            }

            @Override
            protected void onFailure(ApiException e) throws Exception {

            }
        });
    }
}
