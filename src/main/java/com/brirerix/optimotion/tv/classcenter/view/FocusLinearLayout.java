/*
 * A LinearLayout that requests focus for itself when a touch begins (ACTION_DOWN), then lets
 * LinearLayout process the event as usual; focus only moves if the layout is focusable, and
 * touches consumed by its children never reach this method.
 */
package com.brirerix.optimotion.tv.classcenter.view;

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
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
