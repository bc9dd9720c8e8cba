/*
 * A plain View that requests focus on ACTION_DOWN before the default touch handling runs, so
 * tapping it moves focus there when it is focusable; the return value and all later events are
 * left to View.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FocusView extends View {
    public FocusView(Context context) {
        super(context);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
