/*
 * Linear layout that requests focus when a touch reaches it, so touch and key navigation share one
 * focused item.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FocusLinearLayout extends LinearLayout {

    public FocusLinearLayout(Context context) {
        super(context);
    }

    public FocusLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers the request; the layout sees the touch here only when no child
        // has consumed it first.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();

        }
        return super.onTouchEvent(event);
    }
}
