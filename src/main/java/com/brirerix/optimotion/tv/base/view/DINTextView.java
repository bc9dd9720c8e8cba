/*
 * A TextView that sets the DIN-Medium font from app assets on each construction; if loading the
 * asset fails, the exception is ignored and the default typeface stays.
 */
package com.brirerix.optimotion.tv.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DINTextView extends AppCompatTextView {
    public DINTextView(Context context) {
        this(context, null);
    }

    public DINTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DINTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            // 字体设置
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.ttf");
            setTypeface(typeFace);
        } catch (Exception e) {

        }
    }


}
