/*
 * Image view that requests focus at the start of each touch, so the touched image becomes the
 * focused one for later key navigation.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FocusImageView extends ImageView {
    public FocusImageView(Context context) {
        super(context);
    }

    public FocusImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // requestFocus has an effect only if the view is focusable; the base result is returned
        // unchanged.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();

        }
        return super.onTouchEvent(event);
    }
}
