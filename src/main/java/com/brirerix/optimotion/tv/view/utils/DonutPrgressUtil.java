/*
 * Static helpers that convert dp and sp to pixels using the given resources' display metrics.
 */
package com.brirerix.optimotion.tv.view.utils;

import android.content.res.Resources;

public final class DonutPrgressUtil {

    private DonutPrgressUtil() {}

    public static float dpToPx(final Resources resources, final float dp) {
        // Adds 0.5 after scaling, so density 2 and 10 dp give 20.5.
        return resources.getDisplayMetrics().density * dp + 0.5f;
    }

    public static float spToPx(final Resources resources, final float sp) {
        return resources.getDisplayMetrics().scaledDensity * sp;
    }
}
