/*
 * An ImageView that calls requestFocus() on ACTION_DOWN and then hands the event to the normal
 * ImageView handling, so touching it moves focus to it; the request only succeeds if the view is
 * focusable.
 */
package com.brirerix.optimotion.tv.classcenter.view;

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
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

}
