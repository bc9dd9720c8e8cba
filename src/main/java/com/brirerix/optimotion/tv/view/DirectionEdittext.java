/*
 * An EditText for remote-control use in which the arrow keys move focus to a neighbouring view
 * instead of moving the cursor. By default the left key deletes the character before the cursor;
 * once disableBackspace is called, left also moves focus. The next view is looked up with
 * FocusFinder, first under the grandparent and otherwise under the parent, and if nothing is found
 * the key goes to the normal EditText handling. Whenever the view gains focus, the cursor is
 * placed after the last character.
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
public class DirectionEdittext extends EditText {
    private boolean backspaceEnabled = true;

    public DirectionEdittext(Context context) {
        super(context);
    }

    public DirectionEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DirectionEdittext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A new listener replaces the previous one on every visibility change; on gaining focus it
        // puts the cursor at the text length, so typing continues after the existing text.
        this.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    DirectionEdittext editText = ((DirectionEdittext) v);
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }

    public void disableBackspace() {
        backspaceEnabled = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isDirectionKey(keyCode)) {
            // Each of the four arrow keys assigns its own direction below, so this starting value
            // is only a fallback.
            int direction = View.FOCUS_DOWN;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left is consumed as a backspace while backspaceEnabled keeps its default
                    // true; disableBackspace turns it off for good, as nothing here sets the flag
                    // back.
                    if (backspaceEnabled) {
                        deleteCharBeforeCursor();
                        return true;
                    }
                    direction = View.FOCUS_LEFT;
                    break;
            }
            View nextFocus;
            // Searching from the grandparent lets focus reach views outside the immediate
            // container; the parent is searched only when there is no grandparent. Either one is
            // cast to ViewGroup.
            if (null != getParent().getParent()){
                nextFocus = FocusFinder.getInstance()
                        .findNextFocus((ViewGroup) getParent().getParent(), this, direction);
            }else {
                nextFocus = FocusFinder.getInstance()
                        .findNextFocus((ViewGroup) getParent(), this, direction);
            }

            // When no view lies in that direction, the key reaches EditText's own handling below.
            if (null != nextFocus) {
                nextFocus.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void deleteCharBeforeCursor() {
        int start = getSelectionStart();
        // Nothing is deleted when the cursor is at the start or there is no selection; with "abc"
        // and the cursor at 2, the range 1 to 2 is removed and "ac" remains.
        if (start > 0) {
            getEditableText().delete(start - 1, start);
        }
    }

    private boolean isDirectionKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

}
