/*
 * Wraps one agreement's text as an XBanner item; getXBannerUrl returns null, so the item supplies
 * no image URL and its text is read through getContent.
 */
package com.brirerix.optimotion.tv.index.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

/**
 * 描述: 弹出协议的入参
 */
public class AgreementBean extends SimpleBannerInfo {
    // 协议内容
    private String content;

    public String getContent() {
        return content;
    }

    public AgreementBean(String content) {
        this.content = content;
    }

    @Override
    public Object getXBannerUrl() {
        return null;
    }
}
