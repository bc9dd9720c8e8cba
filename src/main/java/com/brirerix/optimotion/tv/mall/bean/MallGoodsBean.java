/*
 * Gson-mapped goods record for mall list rows that reports the goods item type. Its file entries
 * carry image URLs, and each entry also serves as an XBanner item because getXBannerUrl returns
 * its url.
 */
package com.brirerix.optimotion.tv.mall.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.brirerix.optimotion.tv.mall.adapter.MallAdapter;

import java.util.List;

public class MallGoodsBean implements MultiItemEntity {

    public int catalogId;
    public String goodId;
    public String goodNo;
    public String goodName;
    public String goodIntrod;
    public String goodType;
    public String goodDetail;
    public String isOn;
    public String isPromote;
    public int sortNo;
    public String onTime;
    public String orderPrice;
    public String firstPrice;
    public String priceDesc;
    public String promotePrice;
    public String buyDesc;
    public String paypal;
    public String goodCode;
    public String courseId;
    public String courseName;
    public String qrCodeId;
    public String realPrice;
    public String picIds;
    public String validDate;
    public String validDateUnit;

    /**
     * MallAdapter shows only the first entry's url; a null or empty list leaves the row without an
     * image.
     */
    public List<FilesBean> files;

    @Override
    public int getItemType() {
        return MallAdapter.TYPE_GOODS;
    }

    public static class FilesBean extends SimpleBannerInfo {
        public String relId;
        public String imgType;

        /**
         * The JSON key goodId is read into goodIdX.
         */
        @SerializedName("goodId")
        public String goodIdX;
        public String fileId;
        public String url;

        @Override
        public String getXBannerUrl() {
            return url;
        }
    }
}
