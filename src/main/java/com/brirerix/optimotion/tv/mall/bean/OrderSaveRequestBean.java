/*
 * Order-save request body holding buyer, goods, amount and remark fields plus a shipping address;
 * catalogId, type and payPlatform are ints while the amounts are strings.
 */
package com.brirerix.optimotion.tv.mall.bean;

public class OrderSaveRequestBean {
    public int catalogId;
    public String accountCode;
    public String orderId;
    public String goodId;
    public String paypal;
    public String payAmount;
    public String remark;
    public ShipAddrAppDtoBean shipAddrAppDto;
    public String goodName;
    public String serviceCode;
    public String catalogName;

    public int type;

    public int payPlatform;

    /**
     * Shipping address nested in the body; isDefault is its only int field.
     */
    public static class ShipAddrAppDtoBean {
        public String area;
        public String consignee;
        public String consigneePhone;
        public int isDefault;
        public String country;
        public String city;
        public String province;
        public String district;
        public String address;
    }

}
