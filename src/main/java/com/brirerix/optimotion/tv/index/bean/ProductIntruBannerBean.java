/*
 * Describes one banner picture as an XBanner item: its URL, name, text, title, type, sort order
 * and store group, plus an object id, a skip id and a skip type. getXBannerUrl returns picUrl, so
 * the banner loads whatever setPicUrl last stored. Fields are filled through setters, with picId
 * the one public field that has no accessor.
 */
package com.brirerix.optimotion.tv.index.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class ProductIntruBannerBean extends SimpleBannerInfo {

    private String objectId;
    /**
     * Read and written directly, since no getter or setter exists for it.
     */
    public String picId;
    private String picName;
    private String picText;
    private String picTitle;
    /**
     * The int fields picType, skipType and sortNo read as 0 when never set, so 0 also stands for a
     * missing value.
     */
    private int picType;
    private String picUrl;
    private String skipId;
    private int skipType;
    private int sortNo;
    private String storeGroup;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSkipId() {
        return skipId;
    }

    public void setSkipId(String skipId) {
        this.skipId = skipId;
    }

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getPicText() {
        return picText;
    }

    public void setPicText(String picText) {
        this.picText = picText;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getStoreGroup() {
        return storeGroup;
    }

    public void setStoreGroup(String storeGroup) {
        this.storeGroup = storeGroup;
    }

    @Override
    public String getXBannerUrl() {
        // Null until setPicUrl is called, in which case the banner has no image URL to load.
        return picUrl;
    }
}
