/*
 * An XBanner whose height is always forced to width × 592 / 1683 in exact mode, whatever height
 * the parent offers; integer division truncates, so a width of 1920 gives 1136640 / 1683 = 675 px.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.stx.xhb.xbanner.XBanner;

public class CusBannerSize extends XBanner {
    public CusBannerSize(Context context) {
        super(context);
    }

    public CusBannerSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusBannerSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int altitude = 592;
        int base = 1683;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size of the width spec is read, so a zero width spec yields a zero height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*altitude / base , MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
