/*
 * A TvTabLayout that restyles tab labels by hand so the selected tab looks different depending on
 * whether the layout itself has focus. When focused, the selected tab gets white text on the
 * bg_tab drawable; when unfocused, it gets green text on a transparent background; tabs that lose
 * selection go back to white text on transparent. The selection listener and the focus listener
 * both go through getTabTextView, which reaches each tab's TextView by reflection on TabView's
 * field "c". Each reflective step sits in a try/catch that only prints the stack trace, so a
 * failed lookup leaves that tab's colors unchanged.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.owen.tab.TvTabLayout;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CusTvTabLayout extends TvTabLayout {
    public CusTvTabLayout(Context context) {
        this(context, null);
    }

    public CusTvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusTvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //设置未选中Tab文字颜色
        setTabTextColor(Color.parseColor("#ffffff"));
        // Pads only the tabs that exist at this moment; tabs added later need another call to the
        // public applyTabPadding().
        applyTabPadding();
        registerTabSelectionListener();
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With no tab selected (position -1), the update is posted to the view's message
                // queue, so the selected position is read again after pending work runs instead of
                // now.
                if (getSelectedTabPosition()==-1){
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateSelectedTabColor(hasFocus);
                        }
                    });

                }else {
                    updateSelectedTabColor(hasFocus);
                }
            }
        });
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
    }

    private void registerTabSelectionListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The look depends on the layout's own focus, not the tab's, so selecting a tab
                // while the layout is unfocused gives it green text on a transparent background.
                if (isFocused()) {
                    Drawable vDrawable = getResources().getDrawable(R.drawable.bg_tab);
                    int textStateColor = CusTvTabLayout.this.getContext().getResources().getColor(R.color.common_white_ffffff);
                    try {
                        TextView vTextView = getTabTextView(tab.getPosition());
                        //修改selectTab背景色
                        vTextView.setBackground(vDrawable);
                        //修改selectTab字体色
                        vTextView.setTextColor(textStateColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    ColorDrawable vDrawable = new ColorDrawable(Color.TRANSPARENT);
                    int textStateColor = CusTvTabLayout.this.getContext().getResources().getColor(R.color.color_green_1ece9b);
                    try {
                        TextView vTextView = getTabTextView(tab.getPosition());
                        //修改selectTab背景色
                        vTextView.setBackground(vDrawable);
                        //修改selectTab字体色
                        vTextView.setTextColor(textStateColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                // Unselected tabs always get white text and a transparent background, whatever the
                // focus state.
                ColorDrawable vDrawable = new ColorDrawable(Color.TRANSPARENT);
                int textStateColor = CusTvTabLayout.this.getContext().getResources().getColor(R.color.common_white_ffffff);
                try {
                    TextView vTextView = getTabTextView(tab.getPosition());
                    vTextView.setBackground(vDrawable);
                    vTextView.setTextColor(textStateColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }

        });
    }

    /**
     * Sets 16 dp left and right padding and zero vertical padding on each current tab label; a
     * failure on one tab is printed and the loop goes on to the next.
     */
    public void applyTabPadding() {
        for (int i=0;i<getTabCount();i++){
            try {
                TextView vTextView = getTabTextView(i);
                vTextView.setPadding(SizeUtils.dp2px(16), SizeUtils.dp2px(0), SizeUtils.dp2px(16), SizeUtils.dp2px(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same two looks as the selection listener to whichever tab is selected now; when
     * getTabTextView returns null, neither the color nor the background is touched.
     */
    private void updateSelectedTabColor(boolean isFocused) {
        try {
            TextView vTextView = getTabTextView(getSelectedTabPosition());
            Drawable vDrawable;
            if (isFocused) {
                if (vTextView != null) {
                    vTextView.setTextColor(getContext().getResources().getColor(R.color.common_white_ffffff));
                }
                vDrawable = getResources().getDrawable(R.drawable.bg_tab);

            } else {
                if (vTextView != null) {
                    vTextView.setTextColor(getContext().getResources().getColor(R.color.color_green_1ece9b));
                }
                vDrawable = new ColorDrawable(Color.TRANSPARENT);
            }
            //修改selectTab背景色
            if (vTextView != null)vTextView.setBackground(vDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads TvTabLayout's declared field "g" from this instance and invokes
     * setIndicatorDrawable(Drawable) on that object with the given drawable; a missing field or
     * method surfaces as one of the declared checked exceptions.
     */
    private void setTabStripDrawable(Drawable resId) throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Field tabStrip = TvTabLayout.class.getDeclaredField("g");
        tabStrip.setAccessible(true);
        Object obj = tabStrip.get(this);
        Method tabIndicatorM = obj.getClass().getDeclaredMethod("setIndicatorDrawable", new Class[]{Drawable.class});
        tabIndicatorM.setAccessible(true);
        tabIndicatorM.invoke(obj, resId);
    }

    /***
     * 通过反射的方式来获取 TextView
     * */
    private TextView getTabTextView(int position) throws NoSuchFieldException, IllegalAccessException {
        // Returns null when the position has no tab or the tab has no view; otherwise reads
        // TabView's private field "c" and casts it to TextView, throwing NoSuchFieldException if
        // that field is absent.
        TvTabLayout.Tab tab = getTabAt(position);
        if (tab != null && tab.getTabView() != null) {
            TvTabLayout.TabView tabView = (TvTabLayout.TabView) tab.getTabView();
            Field textView = TvTabLayout.TabView.class.getDeclaredField("c");
            textView.setAccessible(true);
            TextView tv = (TextView) textView.get(tabView);
            return tv;
        }
        return null;
    }
}
