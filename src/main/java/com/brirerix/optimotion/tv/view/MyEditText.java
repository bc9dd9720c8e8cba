/*
 * An EditText in which the arrow keys move focus to the nearest focusable view in that direction
 * instead of moving the cursor. The target is looked up with FocusFinder among the views under
 * this view's direct parent. If no view lies that way, the key goes to the normal EditText
 * handling, so the cursor moves as usual at the edge of a group.
 */
package com.brirerix.optimotion.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isDirectionKey(keyCode)) {
            // Each arrow key sets its own direction in the switch, so this value and the default
            // branch are not reached for the four keys accepted above.
            int direction = View.FOCUS_DOWN;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = FOCUS_LEFT;
                    break;
                default:
                    break;
            }
            // The search covers only the direct parent's subtree, and the parent is cast to
            // ViewGroup, so this view must sit directly inside a ViewGroup.
            View nextFocus = FocusFinder.getInstance()
                    .findNextFocus((ViewGroup) getParent(), this, direction);
            // On success the key is consumed, so EditText never moves the cursor for it.
            if (null != nextFocus) {
                nextFocus.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isDirectionKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }
}
