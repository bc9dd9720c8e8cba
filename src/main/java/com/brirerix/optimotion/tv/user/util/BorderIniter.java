/*
 * Builds the shared focus-border setup: a plain colored border of width 1.0, with no shadow or
 * shimmer and animation mode TOGETHER. Each call returns a new builder that callers can configure
 * further.
 */
package com.brirerix.optimotion.tv.user.util;

import com.owen.focus.AbsFocusBorder;
import com.owen.focus.FocusBorder;

public class BorderIniter {
    public static AbsFocusBorder.Builder createFocusBorderBuilder() {
        AbsFocusBorder.Builder focusBorderBuilder = new FocusBorder.Builder()
                .asColor()
                .borderWidth(1.0f)
                .noShadow()
                .noShimmer()
                .animMode(AbsFocusBorder.Mode.TOGETHER);
        return focusBorderBuilder;
    }
}
