/*
 * A LinearLayout that doubles its drawn size while it holds focus and returns to normal size when
 * focus leaves; each constructor installs the same focus listener.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScaleLinearLayout extends LinearLayout {
    public ScaleLinearLayout(Context context) {
        super(context);
        setupFocusScale();
    }

    public ScaleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupFocusScale();
    }

    public ScaleLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFocusScale();
    }

    private void setupFocusScale() {
        // This uses the view's single OnFocusChangeListener slot, so a later
        // setOnFocusChangeListener call replaces the scaling; the scale acts around the view's
        // pivot and changes drawing only, not the size used in layout.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setScaleX(2.0f);
                    setScaleY(2.0f);
                } else {
                    setScaleX(1.0f);
                    setScaleY(1.0f);
                }
            }
        });
    }
}
