/*
 * Hosts a NormalFinishFrament built from the config id passed in the ARGS_CONFIG_ID intent extra,
 * adding it to fl_container when the view is set up.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.traincenter.fragment.NormalFinishFrament;

/**
 * 器材指导
 *
 */

public class MachineGuideActivity extends BaseActivity{
    public static final String configIdArgKey = "ARGS_CONFIG_ID";

    @Override
    public int getLayoutId() {
        return R.layout.activity_machine_guide;
    }

    @Override
    public void initView() {
        String machineId = getIntent().getStringExtra(MachineGuideActivity.configIdArgKey);
        // The config id extra is forwarded unchanged, with true as the second argument, and the
        // fragment is added once per initView call.
        NormalFinishFrament fragment = NormalFinishFrament.newInstance(machineId,true);
        getSupportFragmentManager()
               .beginTransaction()
               .add(R.id.fl_container, fragment)
               .commit();
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void loadData() {

    }

}
