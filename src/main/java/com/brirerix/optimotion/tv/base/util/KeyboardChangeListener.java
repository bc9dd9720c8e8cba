package com.brirerix.optimotion.tv.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching how much of the window's content view
 * is still visible: the keyboard is taken as open when it covers more than a quarter of it.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View contentView;
    private CusomKeyBoardListener listener;
    private boolean open;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(CusomKeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int height = contentView.getRootView().getHeight();
        if (height <= 0) {
            return;
        }
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        boolean nowOpen = height - visible.bottom > height / 4;
        if (nowOpen != open) {
            open = nowOpen;
            if (listener != null) {
                listener.onKeyBoardChange(open);
            }
        }
    }

    public interface CusomKeyBoardListener {
        void onKeyBoardChange(boolean isOpen);
    }
}
