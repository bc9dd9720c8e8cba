package com.brirerix.optimotion.tv.base.util;

import android.content.res.Resources;

/**
 * dp to pixels with the system display density, rounded to the nearest pixel.
 */
public final class SizeUtils {

    private SizeUtils() {}

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
