/*
 * Lets the user edit the motion and catch server addresses, each an IP and a port, and applies
 * them to the HTTP layer. initData pre-fills the four fields from GlobalSettingManager. The OK
 * button hands the raw text back to the manager for validation and storage, and the default button
 * wipes the stored values. In both cases applyHosts then rebuilds the base URLs before the screen
 * closes.
 */
package com.brirerix.optimotion.tv.global.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.global.util.GlobalSettingManager;

public class HostSettinsActivity extends BaseActivity implements View.OnClickListener {

    private EditText motionIpEdit;
    private EditText motionPortEdit;
    private EditText catchIpEdit;
    private EditText catchPortEdit;

    @Override
    public void initView() {
        motionIpEdit = findViewById(R.id.et_motion_ip);
        motionPortEdit = findViewById(R.id.et_motion_port);
        catchIpEdit = findViewById(R.id.et_catch_ip);
        catchPortEdit = findViewById(R.id.et_catch_port);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_default).setOnClickListener(this);
    }

    /**
     * Reads the fields found in initView, so that must have run first; a field is filled only when
     * its stored value is non-empty, otherwise it keeps whatever the layout gives it.
     */
    @Override
    public void initData() {
        String motionIp = GlobalSettingManager.getInstance().getMotionIp();
        String motionPort = GlobalSettingManager.getInstance().getMotionPort();
        String catchIp = GlobalSettingManager.getInstance().getCatchIp();
        String catchPort = GlobalSettingManager.getInstance().getCatchPort();
        if (!TextUtils.isEmpty(motionIp)) {
            motionIpEdit.setText(motionIp);
        }
        if (!TextUtils.isEmpty(motionPort)) {
            motionPortEdit.setText(motionPort);
        }
        if (!TextUtils.isEmpty(catchIp)) {
            catchIpEdit.setText(catchIp);
        }

        if(!TextUtils.isEmpty(catchPort)) {
            catchPortEdit.setText(catchPort);
        }
    }

    @Override
    public void initListener() {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                String motionIp = motionIpEdit.getText().toString();
                String motionPort = motionPortEdit.getText().toString();
                String catchIp = catchIpEdit.getText().toString();
                String catchPort = catchPortEdit.getText().toString();
                // saveSettings shows its own toast and returns false when the motion IP or port is
                // empty; the screen then stays open so the user can correct it.
                if(GlobalSettingManager.getInstance().saveSettings(this, motionIp, motionPort, catchIp, catchPort)) {
                    GlobalSettingManager.getInstance().applyHosts(this);
                    finish();
                }
                break;
            case R.id.btn_default:
                // With all four keys removed, applyHosts falls back to its built-in default URL
                // for both hosts.
                GlobalSettingManager.getInstance().clearSettings();
                GlobalSettingManager.getInstance().applyHosts(this);
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_host_settings;
    }
}
