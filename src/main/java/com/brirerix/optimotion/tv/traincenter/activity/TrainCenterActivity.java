/*
 * Displays the activity_train_center layout only; view, data and listener setup are empty, so
 * nothing is bound in code.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;

public class TrainCenterActivity extends BaseActivity {
    @Override
    public void initViews() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_train_center;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {

    }
}
