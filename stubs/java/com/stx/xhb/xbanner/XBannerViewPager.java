// Stand-in for the unpublished XBanner library (com.stx.xhb.xbanner): only the members this app calls.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * The pager inside an {@link XBanner}; its class name tells callers a banner page holds focus.
 * Its pages take focus while the pager is focusable (the default); setFocusable(false) keeps
 * the D-pad out of the whole banner.
 */
public class XBannerViewPager extends ViewPager {
    public XBannerViewPager(Context context) {
        super(context);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (isFocusable()) {
            super.addFocusables(views, direction, focusableMode);
        }
    }
}
