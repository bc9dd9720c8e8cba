/*
 * ViewPager whose page-change scroll always lasts a chosen number of milliseconds.
 * setScrollDuration builds a Scroller subclass that replaces the duration of every startScroll
 * call with its own stored value, then uses reflection to put that scroller into ViewPager's
 * private mScroller field. If the reflection fails, the pager keeps its own scroller and default
 * timing.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * des: 可设置翻页时长的ViewPager
 */
public class VarSpeedViewPager extends ViewPager {
    public VarSpeedViewPager(@NonNull Context context) {
        super(context);
    }

    public VarSpeedViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滑动一页的时长
     * @param duration 毫秒数
     */
    public void setScrollDuration(int duration) {
        // Each call creates a new scroller that replaces the one installed before. It is built
        // with the context only, so Scroller's default interpolator applies.
        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getContext());
        viewPagerScroller.setDuration(duration);
        viewPagerScroller.attachToPager(this);
    }

    private static class ViewPagerScroller extends Scroller {

        // 默认的滑动时长
        private int duration = 2000;

        /**
         * 构建
         *
         * @param context
         */
        public ViewPagerScroller(Context context) {
            super(context);
        }

        /**
         * 构建
         *
         * @param context
         * @param interpolator
         */
        public ViewPagerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * 构建
         *
         * @param context
         * @param interpolator
         * @param flywheel
         */
        public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * 忽略传入的时长,使用设置的滑动时长
         *
         * @param startX
         * @param startY
         * @param dx
         * @param dy
         * @param duration
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The passed duration is discarded, so a page change always takes the configured time
            // whatever ViewPager computed.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        public void attachToPager(ViewPager viewPager) {
            try {
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                // mScroller is private to ViewPager, so access checks must be lifted before the
                // field can be set.
                scroller.setAccessible(true);
                scroller.set(viewPager, this);
            } catch (Exception e) {
                // The exception is printed and not rethrown, so a failed attach leaves the pager
                // working at its default speed.
                e.printStackTrace();
            }
        }
    }
}
