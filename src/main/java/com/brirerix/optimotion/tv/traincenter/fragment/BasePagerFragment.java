/*
 * Tracks whether a pager page is currently shown and whether its view was created. Subclasses call
 * super in onShow and onHide, and their background work reads isPageVisible to skip work while the
 * page is hidden.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirerix.optimotion.tv.base.component.BaseFragment;

/**
 * 所有pageradapter  Fragment的基类
 */

public abstract class BasePagerFragment extends BaseFragment {
    private boolean visible;
    private boolean viewCreated;

    // 设置用户是否可见
    public void onShow() {
        isViewCreated();
        visible = true;
    }

    public void onHide() {
        visible = false;
    }

    public boolean isPageVisible() {
        return visible;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The flag is set once the base class has built the view and is never cleared here.
        viewCreated = true;
        return v;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }
}
