/*
 * Plain view that requests focus at the start of a touch, so a touched area becomes the focused
 * item.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FocusView extends View{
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
        // The base View returns false unless the view is clickable or long-clickable, and in that
        // case later events of the same gesture are not delivered here.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();

        }
        return super.onTouchEvent(event);
    }
}
