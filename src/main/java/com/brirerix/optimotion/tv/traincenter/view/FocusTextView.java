/*
 * Text view that moves focus to itself when touched, so a touched label becomes the focused item.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class FocusTextView extends TextView {
    public FocusTextView(Context context) {
        super(context);
    }

    public FocusTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus is requested on ACTION_DOWN only, and normal text view touch handling continues
        // afterward; the request takes effect only if the view is focusable.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();

        }


        return super.onTouchEvent(event);
    }


}
