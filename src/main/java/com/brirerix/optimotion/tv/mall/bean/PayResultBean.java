/*
 * Payment result: title, integer price, order number, pay time and platform.
 */
package com.brirerix.optimotion.tv.mall.bean;

public class PayResultBean {
    public String title;
    public int payPrice;
    public int orderNumber;
    public long payTime;
    public int payPlatform;
}
