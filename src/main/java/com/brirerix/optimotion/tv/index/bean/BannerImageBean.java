/*
 * Banner item whose getXBannerUrl returns the URL given at construction, which XBanner uses to
 * load the image.
 */
package com.brirerix.optimotion.tv.index.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class BannerImageBean extends SimpleBannerInfo {
    private String url;

    public BannerImageBean(String url) {
        this.url = url;
    }

    @Override
    public String getXBannerUrl() {
        return url;
    }
}
