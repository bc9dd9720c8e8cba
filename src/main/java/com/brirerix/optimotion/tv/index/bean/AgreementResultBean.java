/*
 * Holds one agreement section, its title and a sort number as an XBanner item, with a plain getter
 * and setter for each field.
 */
package com.brirerix.optimotion.tv.index.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class AgreementResultBean extends SimpleBannerInfo {

    private String agreeSection;
    private String agreeTitle;
    /**
     * Defaults to 0 until setSortNo is called.
     */
    private int sortNo;

    public String getAgreeSection() {
        return agreeSection;
    }

    public void setAgreeSection(String agreeSection) {
        this.agreeSection = agreeSection;
    }

    public String getAgreeTitle() {
        return agreeTitle;
    }

    public void setAgreeTitle(String agreeTitle) {
        this.agreeTitle = agreeTitle;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    /**
     * Returns null, so XBanner gets no image URL from this item.
     */
    @Override
    public Object getXBannerUrl() {
        return null;
    }
}
