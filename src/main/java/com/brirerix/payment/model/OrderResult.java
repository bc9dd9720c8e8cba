/*
 * Carries the outcome of an order or payment step as a numeric code with an optional message,
 * payload and cause. The factories fix the code at 100 for success, 200 for cancel and 400 for
 * errors.
 */
package com.brirerix.payment.model;

/**
 * 订单支付结果.
 */
public class OrderResult {
    public static final int CODE_SUCCESS_100 = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    /**
     * CommonApiImpl.createOrder uses this code for a saved order whose data is the server's
     * response data.
     */
    public static final int CODE_303 = 303;
    public static final int CODE_ERROR = 400;
    public int code;
    public String message;
    public Object data;
    public Throwable throwable;

    public OrderResult(int code, String message, Object data, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.throwable = throwable;
    }

    /**
     * 支付成功
     */
    public static OrderResult ofSuccess(String message) {
        return new OrderResult(CODE_SUCCESS_100, message, null, null);
    }

    /**
     * 用户取消
     */
    public static OrderResult ofCancel() {
        return new OrderResult(CODE_200, "", null, null);
    }

    /**
     * 各种错误
     */
    public static OrderResult ofError(Throwable e) {
        return new OrderResult(CODE_ERROR, "", null, e);
    }


}
