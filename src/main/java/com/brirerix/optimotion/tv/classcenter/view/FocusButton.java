/*
 * A Button that asks for focus the moment a finger touches it, so touch input moves focus the same
 * way key navigation does; after that the event goes through normal Button handling.
 */
package com.brirerix.optimotion.tv.classcenter.view;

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
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
        }
        return super.onTouchEvent(event);
    }

}
