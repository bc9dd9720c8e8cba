/*
 * Member plan record that MemberManageFragment receives from getMemberInfoList. Compared with
 * MallGoodsBean, validDate, qrCodeId and catalogId are ints, courseName and onTime are untyped
 * Objects, and files use a separate FilesBean with int ids that is not an XBanner entry.
 */
package com.brirerix.optimotion.tv.mall.bean;

import java.util.List;

public class MemberInfoBean {
    public String buyDesc;
    public String goodId;
    public int validDate;

    public String goodNo;
    public String goodCode;
    public String goodName;
    public String goodIntrod;
    public String goodType;
    public String goodDetail;
    public String orderPrice;
    public String firstPrice;
    public String promotePrice;
    public String priceDesc;
    public String paypal;
    public String courseId;
    public String isOn;
    public String isPromote;
    public String picIds;
    public int sortNo;
    public Object courseName;
    public Object onTime;
    public String validDateUnit;
    public int qrCodeId;
    public int catalogId;

    public List<FilesBean> files;

    public static class FilesBean {
        public int goodId;
        public int fileId;
        public int relId;
        public String url;
        public String imgType;
    }
}
