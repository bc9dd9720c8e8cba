/*
 * Payment-result query keyed by account code and a long order id.
 */
package com.brirerix.optimotion.tv.mall.bean;

public class PayResultRequestBean {
    public String accountCode;
    public long orderId;
}
