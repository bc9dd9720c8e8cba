/*
 * A RelativeLayout forced to a 480:270 shape: onMeasure swaps the incoming height spec for an
 * exact height of width × 270 / 480, and the children are then measured against that height.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutW480_270 extends RelativeLayout {
    public RelativeLayoutW480_270(Context context) {
        super(context);
    }

    public RelativeLayoutW480_270(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutW480_270(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int altitude = 270;
        int base = 480;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 960 gives 259200 / 480 = 540; fractional results truncate toward zero.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*altitude / base , MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
