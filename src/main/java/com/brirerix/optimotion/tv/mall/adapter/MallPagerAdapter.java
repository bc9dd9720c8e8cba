/*
 * Serves a fixed fragment list to a ViewPager and titles each page from the mall_types string
 * array. One position indexes both, so the array needs at least as many entries as there are
 * fragments, or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package com.brirerix.optimotion.tv.mall.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.talveno.aifitness.R;

import java.util.List;

public class MallPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<Fragment> fragments;

    public MallPagerAdapter(AppCompatActivity fragment, List<Fragment> fragments) {
        // The activity's support fragment manager owns the pages.
        super(fragment.getSupportFragmentManager());
        titles = fragment.getApplicationContext().getResources().getStringArray(R.array.mall_types);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
