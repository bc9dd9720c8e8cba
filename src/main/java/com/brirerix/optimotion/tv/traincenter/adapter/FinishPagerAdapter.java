/*
 * Serves a fixed list of pager fragments, with a parallel array of tab titles, to a ViewPager; the
 * page count comes from the fragment list alone.
 */
package com.brirerix.optimotion.tv.traincenter.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirerix.optimotion.tv.traincenter.fragment.BasePagerFragment;

import java.util.List;

public class FinishPagerAdapter extends FragmentPagerAdapter {

    private List<BasePagerFragment> fragments;
    private String[] titles;

    public FinishPagerAdapter(FragmentManager fm, List<BasePagerFragment> fragments, String[] tabs) {
        super(fm);
        this.fragments = fragments;
        this.titles = tabs;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same index as the fragments, so the array needs at least as many entries
        // as the list or this throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
