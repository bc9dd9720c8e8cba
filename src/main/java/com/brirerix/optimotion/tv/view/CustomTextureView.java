/*
 * TextureView that sizes itself 4:3 from the parent height alone and ignores the width spec. A
 * height of 480 gives 480 * 640 / 480 = 640 px, and a height of 720 gives 960 px.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class CustomTextureView extends TextureView {

    public CustomTextureView(Context context) {
        super(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(parentHeight*640/480, parentHeight);
    }
}
