/*
 * Describes one course area tab: its area name, a catalog id and name, and a list of Urls banner
 * entries. Each Urls entry extends SimpleBannerInfo from the XBanner library. Its getXBannerUrl
 * returns picUrl, which is what the banner loads as the image. The skip fields describe what an
 * entry points to. Nothing here checks them.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.List;

public class DivisionCateTabBean {
    //课程分区标题
    private String areaName;
    private String catalogId;
    private String catalogName;
    /**
     * This is null until setUrls is called. The list is stored and returned by reference, not
     * copied.
     */
    private List<Urls> urls;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public void setUrls(List<Urls> urls) {
        this.urls = urls;
    }

    public List<Urls> getUrls() {
        return urls;
    }

    /**
     * One banner slide. Its image comes from picUrl, and skipType, skipId and skipName are carried
     * along for whoever handles the selection.
     */
    public static class Urls extends SimpleBannerInfo {

        private String picUrl;
        private String skipId;
        private String skipName;
        private int skipType;
        /**
         * Unlike the other fields, picId is public and has no accessor.
         */
        public String picId;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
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

        public int getSkipType() {
            return skipType;
        }

        public void setSkipType(int skipType) {
            this.skipType = skipType;
        }

        /**
         * The banner library calls this for each slide's image source. A null picUrl gives it
         * null.
         */
        @Override
        public Object getXBannerUrl() {
            return picUrl;
        }
    }
}
