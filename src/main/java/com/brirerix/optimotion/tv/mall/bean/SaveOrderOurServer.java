/*
 * Order-save body matching OrderSaveRequestBean's fields, except that catalogId and type are
 * strings and payPlatform is absent. Its nested address class has identical fields but is a
 * distinct type, so addresses must be copied field by field between the two.
 */
package com.brirerix.optimotion.tv.mall.bean;

public class SaveOrderOurServer {

    public String catalogId;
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
    public String type;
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
