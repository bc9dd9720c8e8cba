package com.brirerix.optimotion.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.owen.tab.TvTabLayout;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * TvTabLayout that colors the selected tab by focus state and releases
 * its internal references when detached from the window of a finishing activity.
 */
public class CustomTvTabLayout extends TvTabLayout {

    /**
     * Styles the tab's text view. The focused style applies only while this layout itself holds
     * focus; otherwise the tab gets green text on a transparent background.
     */
    private TvTabLayout.OnTabSelectedListener listener = new TvTabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TvTabLayout.Tab tab) {
            if (isFocused()) {
                Drawable background = getResources().getDrawable(R.drawable.bg_tab);
                int textColor = getContext().getResources().getColor(R.color.common_white_ffffff);

                try {
                    // Any reflection or cast failure leaves the tab's style as it was, and the
                    // exception is only logged.
                    TextView textView = getTabTextView(tab.getPosition());
                    textView.setBackground(background);
                    textView.setTextColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Drawable background = new ColorDrawable(Color.TRANSPARENT);
                int textColor = getContext().getResources().getColor(R.color.color_green_1ece9b);

                try {
                    TextView textView = getTabTextView(tab.getPosition());
                    textView.setBackground(background);
                    textView.setTextColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTabUnselected(TvTabLayout.Tab tab) {
            // This callback always resets the tab to white text on a transparent background,
            // whatever the focus state.
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            int textColor = getContext().getResources().getColor(R.color.common_white_ffffff);

            try {
                TextView textView = getTabTextView(tab.getPosition());
                textView.setBackground(background);
                textView.setTextColor(textColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTabReselected(TvTabLayout.Tab tab) {

        }
    };

    public CustomTvTabLayout(Context context) {
        this(context, null);
    }

    public CustomTvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Padding is posted because tabs may not exist yet during construction. It runs only once,
        // so tabs added after that pass keep their default padding.
        setupTabPadding();
        bindTabListener();

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                if (getSelectedTabPosition() == -1) {
                    // No tab selected yet, apply the colors on the next message loop pass
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // hasFocus is final, so the posted runnable applies the value from
                            // this focus change even if focus changes again before it runs.
                            updateTabColors(hasFocus);
                        }
                    });
                } else {
                    updateTabColors(hasFocus);
                }
            }
        });
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
    }

    private void bindTabListener() {
        addOnTabSelectedListener(listener);
    }

    private void setupTabPadding() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getTabCount(); i++) {
                    try {
                        // 22 dp on the left and right, none on the top or bottom.
                        getTabTextView(i).setPadding(SizeUtils.dp2px(22.0F), 0, SizeUtils.dp2px(22.0F), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Update the selected tab's colors based on focus state
     *
     * @param hasFocus Whether tab layout has focus
     */
    private void updateTabColors(boolean hasFocus) {
        try {
            // With no selection the position is -1; the lookup then throws and the catch only logs
            // it.
            TextView view = getTabTextView(getSelectedTabPosition());
            
            if (hasFocus) {
                view.setTextColor(
                        getContext().getResources().getColor(R.color.text_color_ffffff_b0b0b1));
                view.setBackground(getResources().getDrawable(R.drawable.bg_tab));
            } else {
                view.setTextColor(
                        getContext().getResources().getColor(R.color.color_green_1ece9b));
                view.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTabStripDrawable(Drawable tabStripDrawable) throws NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Field field = TvTabLayout.class.getDeclaredField("g");
        field.setAccessible(true);

        Object tabStrip = field.get(this);

        Method method = tabStrip.getClass().getDeclaredMethod("setIndicatorDrawable", Drawable.class);
        method.setAccessible(true);
        method.invoke(tabStrip, tabStripDrawable);
    }

    private TextView getTabTextView(int tabPosition) throws NoSuchFieldException,
            IllegalAccessException {
        // Field "c" must exist on TabView in the linked library build, or NoSuchFieldException is
        // thrown; every caller here catches it.
        TvTabLayout.TabView tabView = (TvTabLayout.TabView) getTabAt(tabPosition).getTabView();
        Field field = TvTabLayout.TabView.class.getDeclaredField("c");
        field.setAccessible(true);
        return (TextView) field.get(tabView);
    }

    /**
     * Release all resources when detached from window of a finishing activity
     */
    @Override
    protected void onDetachedFromWindow() {
        // Super runs first, then this instance drops its references only when the host activity
        // is finishing, since nothing in this class recreates them for a later reattach.
        super.onDetachedFromWindow();

        if (isHostFinishing()) {
            releaseResources();
        }
    }

    private boolean isHostFinishing() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).isFinishing();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    /**
     * Release resources held by tab strip, ViewPager and listeners
     */
    private void releaseResources() {
        // Clear ViewPager reference
        setupWithViewPager((ViewPager) null, false);
        removeAllTabs();

        // Release tab strip resources
        releaseTabStrip();

        // Remove focus change listener
        setOnFocusChangeListener(null);

        // Clear tab selected listener
        if (listener != null) {
            // The null check makes a repeated release skip the removal instead of passing null.
            removeOnTabSelectedListener(listener);
            listener = null;
        }
    }

    /**
     * Release SlidingTabStrip resources and animator
     * Handles view hierarchy, animations, and field cleanup
     */
    private void releaseTabStrip() {
        try {
            Field tabStripField = TvTabLayout.class.getDeclaredField("g");
            tabStripField.setAccessible(true);
            // On a second call the field is already null, so clearAnimation throws; the catch logs
            // it and every step below is skipped.
            TvTabLayout.SlidingTabStrip tabStrip = (TvTabLayout.SlidingTabStrip) tabStripField.get(this);

            // Clear animations and remove all child views
            tabStrip.clearAnimation();
            // Children are removed before the strip leaves its parent. Because one try block
            // covers all steps, a failure here also skips the animator and field cleanup.
            tabStrip.removeAllViews();

            // Remove from parent view hierarchy
            ViewParent parent = tabStrip.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(tabStrip);
            }

            // Release indicator animator
            Field mIndicatorAnimatorField = TvTabLayout.SlidingTabStrip.class.getDeclaredField("s");
            mIndicatorAnimatorField.setAccessible(true);
            Object valueAnimator = mIndicatorAnimatorField.get(tabStrip);

            if (valueAnimator != null) {
                // Call cancel() on it through reflection
                Method cancelMethod = valueAnimator.getClass().getMethod("cancel");
                cancelMethod.setAccessible(true);
                cancelMethod.invoke(valueAnimator);
            }
            // Cleared even when the animator was already null.
            mIndicatorAnimatorField.set(tabStrip, null);

            // Finally nullify tab strip reference
            tabStripField.set(this, null);
            
            // Release other internal fields that might hold references
            nullifyField(TvTabLayout.class, this, "mTabViewPool");
            nullifyField(TvTabLayout.class, this, "mPageChangeListener");
            nullifyField(TvTabLayout.class, this, "mPagerAdapterObserver");
            nullifyField(TvTabLayout.class, this, "mPagerAdapter");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Utility method to nullify a field
     * 
     * @param targetClass The class containing the field
     * @param target The object instance
     * @param fieldName The name of the field to nullify
     */
    private void nullifyField(Class targetClass, Object target, String fieldName) {
        try {
            // getDeclaredField searches only targetClass, not its superclasses. A primitive field
            // rejects null, and that exception is logged.
            Field field = targetClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
