/*
 * Frame layout that turns D-pad right and left key presses into calls on a listener set through
 * setOnRemoteListener. Other keys get the normal frame layout handling.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class ReplayFragContainer extends FrameLayout {

    private OnRemoteListener remoteListener;

    public ReplayFragContainer(@NonNull Context context) {
        super(context);
    }

    public ReplayFragContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayFragContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Right is reported as handled even with no listener, so no other handler sees it.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (remoteListener != null)
                    remoteListener.onRightPressed();
                return true;

            // Left returns false after notifying, so the key still counts as unhandled and default
            // handling, such as focus movement, can go ahead.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (remoteListener != null)
                    remoteListener.onLeftPressed();
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnRemoteListener(OnRemoteListener listener) {
        remoteListener = listener;
    }

    /**
     * Both methods are called on each key-down event, including auto-repeats while the key is
     * held.
     */
    public interface OnRemoteListener {
        void onRightPressed();
        void onLeftPressed();
    }
}
