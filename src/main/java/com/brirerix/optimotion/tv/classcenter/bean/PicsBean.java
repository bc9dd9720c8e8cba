/*
 * A banner slide for the XBanner library. It carries a picture type, a title and text, a sort
 * number, an object id and skip target fields. getXBannerUrl returns picUrl, so that field alone
 * decides which image the banner loads. The rest are plain values with getters and setters, and
 * the class does not check them.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class PicsBean extends SimpleBannerInfo {

    private int picType;
    private String picTitle;
    private String picText;
    private String picUrl;
    /**
     * This class stores sortNo but does not order anything by it.
     */
    private int sortNo;
    private String objectId;
    private int skipType;
    private String skipId;
    private String skipName;
    /**
     * picId is public and has no accessor, unlike the other fields.
     */
    public String picId;

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public String getPicTitle() {
        return picTitle;
    }

    public void setPicTitle(String picTitle) {
        this.picTitle = picTitle;
    }

    public String getPicText() {
        return picText;
    }

    public void setPicText(String picText) {
        this.picText = picText;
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

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public String getSkipId() {
        return skipId;
    }

    public void setSkipId(String skipId) {
        this.skipId = skipId;
    }

    public String getSkipName() {
        return skipName;
    }

    public void setSkipName(String skipName) {
        this.skipName = skipName;
    }

    /**
     * The banner calls this for the slide's image source. A null picUrl passes null to it.
     */
    @Override
    public Object getXBannerUrl() {
        return picUrl;
    }
}
