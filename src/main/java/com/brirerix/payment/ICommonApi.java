/*
 * Declares the payment API and holds one process-wide instance. Callers create it with Builder,
 * store it with setInstance and read it with getInstance, which returns null until an instance is
 * set.
 */
package com.brirerix.payment;

import android.app.Activity;
import android.content.Context;

import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.payment.model.AuthResult;
import com.brirerix.payment.model.OrderResult;

import io.reactivex.Observable;

/**
 * 通用API接口
 */
public interface ICommonApi {

    static void setInstance(ICommonApi instance) {
        Impl.instance = instance;
    }

    static ICommonApi getInstance() {
        return Impl.instance;
    }

    Observable<AuthResult> getAuthResult();

    /**
     * 根据不同的硬件平台获取不同的 Uuid 用于用户凭证的抽象。
     */
    Observable<String> getUuid(Activity activity);

    /**
     * 创建支付订单 异步请求
     *
     * @param payOption 支付选项
     */
    Observable<OrderResult> createOrder(Activity activity, MallGoodsBean bean, int payOption);


    /**
     * Interface fields are implicitly static final, so the settable instance lives in this nested
     * class.
     */
    class Impl {
        static ICommonApi instance;
    }

    class Builder {
        Context context;

        public Builder setContext(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        /**
         * setContext must run first; with a null context the CommonApiImpl constructor throws.
         */
        public ICommonApi build() {
            return new CommonApiImpl(context);
        }
    }
}
