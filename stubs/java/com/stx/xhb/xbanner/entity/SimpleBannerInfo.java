// Stand-in for the unpublished XBanner library (com.stx.xhb.xbanner): only the members this app calls.
package com.stx.xhb.xbanner.entity;

/** A banner item that knows the address of its image. */
public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
