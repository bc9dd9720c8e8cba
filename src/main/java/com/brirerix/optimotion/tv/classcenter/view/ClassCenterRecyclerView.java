/*
 * A swipe-menu RecyclerView that watches focus changes anywhere in its window and keeps two flags,
 * which callers read through isXBannerFocused() and isLessonFocused(). The window-wide listener is
 * added on attach and removed on detach, so the flags only update while the view is attached. Each
 * change recomputes both flags from the newly focused view alone and ignores the old one.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.talveno.aifitness.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class ClassCenterRecyclerView extends SwipeMenuRecyclerView implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public ClassCenterRecyclerView(Context context) {
        this(context,null);
    }

    public ClassCenterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClassCenterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the observer stops calling back into a view that is leaving the
        // window.
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus!=null){
            // The parent is taken from newFocus, not oldFocus, and is matched by a class-name
            // substring.
            ViewParent oldFocusParent =  newFocus.getParent();
            Log.d("kk","oldFocusParent:"+oldFocusParent.getClass().getName());
            isXBannerFocused = oldFocusParent.getClass().getName().contains("XBannerViewPager");
            isLessonFocused = newFocus.getId() == R.id.rl_lesson;
        }else {
            // Focus has left the window, so both flags reset.
            isXBannerFocused = false;
            isLessonFocused = false;
        }

    }


    private boolean isXBannerFocused;
    private boolean isLessonFocused;
    public boolean isXBannerFocused(){
        return isXBannerFocused;
    }


    public boolean isLessonFocused(){
        return isLessonFocused;
    }


}
