/*
 * An ImageView held at a 480:270 box: onMeasure ignores the parent's height and measures with an
 * exact height of width × 270 / 480.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CusImageW480_270 extends ImageView {
    public CusImageW480_270(Context context) {
        super(context);
    }

    public CusImageW480_270(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CusImageW480_270(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int altitude = 270;
        int base = 480;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates, so a width of 1000 gives 270000 / 480 = 562, not 562.5.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*altitude / base , MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
