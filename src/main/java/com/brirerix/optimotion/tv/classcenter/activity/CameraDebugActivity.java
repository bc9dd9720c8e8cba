/*
 * A debug screen with two buttons and no data or resources of its own. The help button opens the
 * machine guide with the argument "3". The buy button opens the mall and then closes this screen.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import android.view.View;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;

public class CameraDebugActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_debug;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.openMachineGuide(getContext(),"3");
            }
        });

        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.openMall(getContext());
                // Finishing right after starting the mall takes this screen off the back stack, so
                // pressing back from the mall does not return here.
                finish();
            }
        });
    }

    @Override
    public void releaseResources() {

    }
}
