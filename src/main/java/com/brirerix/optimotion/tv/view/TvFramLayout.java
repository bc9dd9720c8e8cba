/*
 * FrameLayout that calls a registered listener each time a touch event is dispatched to it. The
 * listener runs for every event in a gesture (down, move and up), before any child sees the event,
 * and the event is then dispatched as usual.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * des: 每次触摸时通知监听者,以便主动clearFocus
 */
public class TvFramLayout extends FrameLayout {
    private ClearFocusListener clearFocusListener;

    public TvFramLayout(@NonNull Context context) {
        super(context);
    }

    public TvFramLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFramLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (clearFocusListener != null) {
            clearFocusListener.onClearFocus();
        }
        // The listener cannot consume the event; the return value comes only from normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnClearFocusListenr(ClearFocusListener clearFocusListenr) {
        this.clearFocusListener = clearFocusListenr;
    }

    public interface ClearFocusListener {
        void onClearFocus();
    }
}
