/*
 * Shows the user agreement fetched from the server and records whether the user accepts it.
 * Accepting, with either the OK button or the enter or centre key, stores allow_agreement as true
 * and moves on to SplashCommonActivity with a welcome title. Pressing back opens a confirm dialog
 * whose confirm stores false and closes the screen. The agreement text is requested once, from
 * initData.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.AgreementResultBean;
import com.brirerix.optimotion.tv.index.bean.SplashCommonParamBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import java.util.List;

public class AgreementActivity extends BaseActivity {

    private Context context ;
    private TextView contentView ;
    private TextView titleView ;
    private SoundPoolUtil soundPool ;
    private SimpleDialog exitDialog ;
    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        context = this ;
        soundPool = new SoundPoolUtil(context);
        contentView = findViewById(R.id.tv_content) ;
        titleView = findViewById(R.id.tv_title);
    }

    @Override
    public void initData() {
        requestAgreement();
    }

    private void requestAgreement(){
        RequestManager.getInstance().getAgreements(new BaseObserver<List<AgreementResultBean>>() {
            @Override
            protected void onSuccess(BaseEntity<List<AgreementResultBean>> entity) throws Exception {
                // Section strings are concatenated in list order with no separator, so any spacing
                // between sections must come from the server text itself; an empty list leaves the
                // content view empty.
                List<AgreementResultBean> list = entity.getData();
                StringBuffer buffer = new StringBuffer();
                for (int i=0;i<list.size();i++){
                    AgreementResultBean bean = list.get(i);
                    buffer.append(bean.getAgreeSection());
                }
                contentView.setText(buffer.toString());
            }

            @Override
            protected void onFailure(ApiException ex) throws Exception {
                // On a failed request the content stays empty and only the network hint is shown,
                // with 5000 passed to ToastUtil as its duration.
                ToastUtil.showToast(context,R.string.app_check_net_tip,5000);
            }
        });
    }

    @Override
    public void initListener() {

        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSplash();
            }
        });
    }

    private void enterSplash(){
        // Marks acceptance, then hands SplashCommonActivity a bean built from 1 and the welcome
        // strings, and finishes so back does not return here.
        SPUtils.getInstance().putBoolean("allow_agreement",true);
        SplashCommonParamBean contentTitle = new SplashCommonParamBean(1, getResources().getString(R.string.agreement_welcome_title),
                getResources().getString(R.string.agreement_welcome_subtitle));
        Intent intent = new Intent(this, SplashCommonActivity.class);
        intent.putExtra("content_title",contentTitle);
        ActivityUtils.startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter and D-pad centre accept just like the OK button, with a click sound; the event is
        // still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
            soundPool.playClickSound();
            enterSplash();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog(){
        // The dialog is built once and reused on later back presses; its cancel listener does
        // nothing itself.
        if (exitDialog==null){
            String content = getResources().getString(R.string.agreement_interrupt_current_step);
            exitDialog = new SimpleDialog(context,content).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.getInstance().putBoolean("allow_agreement",false);
                    finish();

                }
            }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        exitDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; leaving requires confirming in the dialog.
        showExitDialog();
    }

    @Override
    public int getStepType() {
        return 2;
    }
}
