// Stand-in for the unpublished TvTabLayout library (com.owen.tab): only the members this app calls.
package com.owen.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A horizontal row of text tabs for the D-pad. The layout itself takes focus (the tabs do not);
 * while it is focused, LEFT and RIGHT select the previous or next tab (at either end the key is
 * left to move focus out). A touch on a tab selects it. An indicator of height
 * {@link #setTabIndicatorHeight} slides under the selected tab. Tied to a ViewPager, the tabs
 * follow the pager's pages and titles and the two stay on the same position.
 *
 * <p>Some fields keep short names because callers reach them by reflection: {@code g} (the tab
 * strip), {@code z} (the indicator height in px), {@code mTabViewPool}, {@code mPageChangeListener},
 * {@code mPagerAdapterObserver}, {@code mPagerAdapter}; {@link TabView}'s {@code c} (its TextView)
 * and {@link SlidingTabStrip}'s {@code s} (its indicator animator). Code here allows each of them
 * to have been set to null.
 */
public class TvTabLayout extends HorizontalScrollView {
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> mSelectedListeners = new ArrayList<>();
    private Tab mSelectedTab;
    private SlidingTabStrip g;
    private int z;
    private int mTabTextColor = Color.WHITE;
    private Pools.Pool<TabView> mTabViewPool = new Pools.SimplePool<>(12);
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private DataSetObserver mPagerAdapterObserver;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private OnTabSelectedListener mViewPagerTabListener;

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setFocusable(true);
        z = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        g = new SlidingTabStrip(context);
        super.addView(g, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @NonNull
    public Tab newTab() {
        Tab tab = new Tab();
        tab.mParent = this;
        TabView tabView = mTabViewPool == null ? null : mTabViewPool.acquire();
        if (tabView == null) {
            tabView = new TabView(getContext());
        }
        tabView.setTab(tab);
        tab.mView = tabView;
        return tab;
    }

    public void addTab(@NonNull Tab tab) {
        addTab(tab, mTabs.isEmpty());
    }

    public void addTab(@NonNull Tab tab, boolean setSelected) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        tab.mView.c.setTextColor(mTabTextColor);
        if (g != null) {
            g.addView(tab.mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (setSelected) {
            selectTab(tab);
        }
    }

    @Nullable
    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    /** Position of the selected tab, or -1 when none is selected. */
    public int getSelectedTabPosition() {
        return mSelectedTab != null ? mSelectedTab.mPosition : -1;
    }

    public void removeAllTabs() {
        if (g != null) {
            g.removeAllViews();
        }
        for (Tab tab : mTabs) {
            tab.mPosition = -1;
            if (mTabViewPool != null) {
                tab.mView.setTab(null);
                mTabViewPool.release(tab.mView);
            }
        }
        mTabs.clear();
        mSelectedTab = null;
    }

    /** Colour of every tab's text. */
    public void setTabTextColor(int color) {
        mTabTextColor = color;
        for (Tab tab : mTabs) {
            tab.mView.c.setTextColor(color);
        }
    }

    public void setTabIndicatorHeight(int height) {
        z = height;
        if (g != null) {
            g.invalidate();
        }
    }

    public void addOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        if (!mSelectedListeners.contains(listener)) {
            mSelectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        mSelectedListeners.remove(listener);
    }

    void selectTab(Tab tab) {
        Tab current = mSelectedTab;
        if (current == tab) {
            if (current != null) {
                for (int i = mSelectedListeners.size() - 1; i >= 0; i--) {
                    mSelectedListeners.get(i).onTabReselected(tab);
                }
            }
            return;
        }
        mSelectedTab = tab;
        if (current != null) {
            current.mView.setSelected(false);
            for (int i = mSelectedListeners.size() - 1; i >= 0; i--) {
                mSelectedListeners.get(i).onTabUnselected(current);
            }
        }
        if (tab != null) {
            tab.mView.setSelected(true);
            scrollToTab(tab);
            if (g != null) {
                g.animateIndicatorTo(tab.mView);
            }
            for (int i = mSelectedListeners.size() - 1; i >= 0; i--) {
                mSelectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    private void scrollToTab(final Tab tab) {
        post(new Runnable() {
            @Override
            public void run() {
                View view = tab.mView;
                if (view.getParent() != null) {
                    smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isFocused() && event.getAction() == KeyEvent.ACTION_DOWN && !mTabs.isEmpty()) {
            int position = getSelectedTabPosition();
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && position > 0) {
                selectTab(mTabs.get(position - 1));
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && position < mTabs.size() - 1) {
                selectTab(mTabs.get(position + 1));
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // At an end: leave the key to the focus search so focus may move out.
                View next = focusSearch(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ? FOCUS_LEFT : FOCUS_RIGHT);
                if (next != null) {
                    next.requestFocus();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        setupWithViewPager(viewPager, true);
    }

    /**
     * Ties the tabs to viewPager (null unties): tabs are rebuilt from its adapter's page titles,
     * again whenever the adapter's data changes if autoRefresh is set.
     */
    public void setupWithViewPager(@Nullable final ViewPager viewPager, boolean autoRefresh) {
        if (mViewPager != null) {
            if (mPageChangeListener != null) {
                mViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            if (mPagerAdapter != null && mPagerAdapterObserver != null) {
                mPagerAdapter.unregisterDataSetObserver(mPagerAdapterObserver);
            }
        }
        if (mViewPagerTabListener != null) {
            removeOnTabSelectedListener(mViewPagerTabListener);
            mViewPagerTabListener = null;
        }
        mViewPager = viewPager;
        mPagerAdapter = null;
        if (viewPager == null) {
            return;
        }
        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Tab tab = getTabAt(position);
                if (tab != null && tab != mSelectedTab) {
                    selectTab(tab);
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (mViewPager != null && mViewPager.getCurrentItem() != tab.getPosition()) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(mViewPagerTabListener);
        mPagerAdapter = viewPager.getAdapter();
        if (mPagerAdapter != null && autoRefresh) {
            mPagerAdapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    populateFromPagerAdapter();
                }

                @Override
                public void onInvalidated() {
                    populateFromPagerAdapter();
                }
            };
            mPagerAdapter.registerDataSetObserver(mPagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (mPagerAdapter == null || mViewPager == null) {
            return;
        }
        int count = mPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(mPagerAdapter.getPageTitle(i)), false);
        }
        Tab current = getTabAt(mViewPager.getCurrentItem());
        if (current != null) {
            selectTab(current);
        }
    }

    /** One tab: its text and the view that shows it. */
    public static final class Tab {
        private TvTabLayout mParent;
        private TabView mView;
        private CharSequence mText;
        private int mPosition = -1;

        Tab() {
        }

        public int getPosition() {
            return mPosition;
        }

        @NonNull
        public Tab setText(@Nullable CharSequence text) {
            mText = text;
            if (mView != null) {
                mView.c.setText(text);
            }
            return this;
        }

        @Nullable
        public CharSequence getText() {
            return mText;
        }

        public TabView getTabView() {
            return mView;
        }

        public void select() {
            if (mParent != null) {
                mParent.selectTab(this);
            }
        }

        public boolean isSelected() {
            return mParent != null && mParent.getSelectedTabPosition() == mPosition;
        }
    }

    /** The view of one tab: a TextView ({@code c}) centred in a LinearLayout. */
    public static class TabView extends LinearLayout {
        private Tab mTab;
        private TextView c;

        public TabView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);
            setClickable(true);
            setFocusable(false);
            c = new TextView(context);
            c.setGravity(Gravity.CENTER);
            c.setSingleLine(true);
            c.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            addView(c, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTab != null) {
                        mTab.select();
                    }
                }
            });
        }

        void setTab(Tab tab) {
            mTab = tab;
            c.setText(tab == null ? null : tab.mText);
        }
    }

    /** Holds the tab views in a row and draws the indicator under the selected one. */
    public class SlidingTabStrip extends LinearLayout {
        private Drawable mIndicator = new ColorDrawable(0x55FFFFFF);
        private int mIndicatorLeft = -1;
        private int mIndicatorRight = -1;
        private View mTarget;
        private ValueAnimator s;

        SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        void setIndicatorDrawable(Drawable drawable) {
            mIndicator = drawable;
            invalidate();
        }

        void animateIndicatorTo(View target) {
            mTarget = target;
            if (s != null) {
                s.cancel();
            }
            if (target.getWidth() == 0 || mIndicatorLeft < 0) {
                // Not laid out yet: the indicator is placed on the next layout.
                invalidate();
                return;
            }
            final int startLeft = mIndicatorLeft;
            final int startRight = mIndicatorRight;
            final int endLeft = target.getLeft();
            final int endRight = target.getRight();
            s = ValueAnimator.ofFloat(0f, 1f);
            s.setDuration(200);
            s.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = animation.getAnimatedFraction();
                    mIndicatorLeft = (int) (startLeft + (endLeft - startLeft) * f);
                    mIndicatorRight = (int) (startRight + (endRight - startRight) * f);
                    invalidate();
                }
            });
            s.start();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (mTarget != null && (s == null || !s.isRunning())) {
                mIndicatorLeft = mTarget.getLeft();
                mIndicatorRight = mTarget.getRight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mIndicator != null && mTarget != null && mTarget.getParent() == this && mIndicatorRight > mIndicatorLeft) {
                mIndicator.setBounds(mIndicatorLeft, getHeight() - z, mIndicatorRight, getHeight());
                mIndicator.draw(canvas);
            }
        }
    }

    /** Hears a tab becoming selected, losing the selection, or being selected again. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
