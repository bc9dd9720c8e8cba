/*
 * Button that takes focus when a touch begins, so touch input and key-navigation focus point at
 * the same button.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class FocusButton extends Button {
    public FocusButton(Context context) {
        super(context);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested only on ACTION_DOWN, and the base handler still runs afterward, so
        // click handling is unchanged.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
