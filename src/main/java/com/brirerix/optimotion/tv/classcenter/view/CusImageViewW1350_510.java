/*
 * An ImageView that keeps a 1350:510 box by replacing the height spec with an exact height of
 * width × 510 / 1350, ignoring the height the parent asked for.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CusImageViewW1350_510 extends ImageView {
    public CusImageViewW1350_510(Context context) {
        super(context);
    }

    public CusImageViewW1350_510(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CusImageViewW1350_510(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int altitude = 510;
        int base = 1350;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The multiply runs before the divide, so truncation happens only once: a width of 675
        // gives 344250 / 1350 = 255.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*altitude / base , MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
