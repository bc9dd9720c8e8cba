/*
 * Order record: ids, payment platform, time, title, an integer price and a QR code string.
 */
package com.brirerix.optimotion.tv.mall.bean;

public class OrderInfoBean {
    public long orderId;
    public int goodId;
    public int payPlatform;
    public String orderTime;
    public String title;
    public int price;

    public String aliQrCode;
}
