/*
 * Shows the activity_normal_finish layout with empty view, data and listener setup, so everything
 * on screen comes from the layout itself.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;

public class NormalFinishActivity extends BaseActivity {
    private XBanner banner;

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_normal_finish;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

}
