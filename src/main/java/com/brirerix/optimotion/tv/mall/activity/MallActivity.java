/*
 * Hosts two pages in a ViewPager with a TV tab strip: the mall first and member management second.
 * The intent extra "type" picks the starting page. When the tab strip gains focus, the mall page
 * resets its header focus, and resetToMallTab lets callers jump back to the first page.
 */
package com.brirerix.optimotion.tv.mall.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.mall.adapter.MallPagerAdapter;
import com.brirerix.optimotion.tv.mall.fragment.MallFragment;
import com.brirerix.optimotion.tv.mall.fragment.MemberManageFragment;
import com.brirerix.optimotion.tv.view.CustomTvTabLayout;
import com.brirerix.optimotion.tv.view.utils.XTextUtils;

import java.util.ArrayList;
import java.util.List;

public class MallActivity extends BaseActivity {

    private ViewPager viewPager;
    private CustomTvTabLayout tabLayout;
    private MallFragment mallFragment;

    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall;
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (CustomTvTabLayout) findViewById(R.id.tablayout);
    }

    @Override
    public void initData() {
        List<Fragment> fragments = new ArrayList<>();
        mallFragment = MallFragment.newInstance();
        fragments.add(mallFragment);
        fragments.add(MemberManageFragment.newInstance());
        String type = getIntent().getStringExtra("type");
        // A non-empty numeric type is parsed and anything else gives 0. The modulo wraps it onto
        // the two pages: "1" opens member management, "2" wraps back to the mall, and "3" goes to
        // member management.
        int position = (TextUtils.isEmpty(type) || !XTextUtils.isNumeric(type)) ? 0 : Integer.parseInt(type);
        position = position % fragments.size();
        viewPager.setAdapter(new MallPagerAdapter(this, fragments));
        viewPager.setCurrentItem(position);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initListeners() {
        tabLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mallFragment != null) {
                    // mallFragment is kept as a field so this listener can reach it.
                    mallFragment.resetHeaderFocus();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy the tab strip is detached from its parent, the pager's adapter is cleared and
        // the references are nulled, releasing the views and fragments.
        if (tabLayout != null) {
            ViewGroup father = (ViewGroup) tabLayout.getParent();
            father.removeView(tabLayout);
            tabLayout = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        mallFragment = null;
    }

    public void resetToMallTab() {
        // Works only while the activity is alive, because onDestroy sets viewPager to null.
        viewPager.setCurrentItem(0);
    }
}
