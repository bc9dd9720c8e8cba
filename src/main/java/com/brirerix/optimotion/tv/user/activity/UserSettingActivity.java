/*
 * Settings screen for one member, who arrives in the "userInfo" extra. It offers rows for editing
 * the profile and body data, deleting the member, toggling coach voice tips, and opening the
 * interaction, about and host settings pages. initView finds the rows and sets up focus styling,
 * initData fills in the member and the voice-tip label, and bindListeners wires each row to
 * onClick, so bindListeners relies on initView having assigned the layouts. Deleting goes through
 * a confirmation dialog, a delete request and an operation-log request, and ends the screen with
 * RESULT_OK.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.focus.FocusBorder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.MemberOperLogAppDto;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.user.util.MultKeyTrigger;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.SimpleDialog;

/**
 * 个人中心的设置页面，添加和修改成员信息，删除成员
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    private ViewGroup userInfoLayout, bodyInfoLayout, deleteLayout;
    private ViewGroup coachNotiLayout, interactLayout, aboutLayout, settingsLayout;
    private FocusBorder focusBorder;
    private TextView coachNotiStatus;
    /**
     * Member being edited; it is replaced when onActivityResult accepts a returned result, and it
     * is sent with the delete and log requests.
     */
    private SaveMemberAccountResult userInfo;
    /**
     * Created on the first delete click and reused afterwards, so its confirm listener is attached
     * only once.
     */
    private SimpleDialog deleteDialog;
    private SoundPoolUtil soundPool;
    private MultKeyTrigger multKeyTrigger;


    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    /**
     * Target of multKeyTrigger; it opens the same page as the settings row, which initView hides.
     */
    private void openSettings() {
        UIManager.openHostSettings(UserSettingActivity.this);
    }

    @Override
    public void initView() {
        // Entering the key sequence 9, 5, 2, 7 opens the settings page
        multKeyTrigger = new MultKeyTrigger(new int[]{9, 5, 2, 7}, this::openSettings);
        // Colour-only border, 1 wide, with no shadow or shimmer; binding the global focus listener
        // routes focus changes through focusCallback.
        focusBorder = new FocusBorder.Builder()
                .asColor()
                .borderWidth(1.0f)
                .noShadow().noShimmer().build(this);
        focusBorder.boundGlobalFocusListener(focusCallback);
        userInfoLayout = (ViewGroup) findViewById(R.id.layout_user_info);
        userInfoLayout.requestFocus();
        // Focus is requested first, then the callback is called by hand with no old view, so the
        // first row gets its highlight and the border is placed on it before any focus-change
        // event arrives. focusCallback is a field initializer, so it already exists here.
        focusBorder.onFocus(userInfoLayout, focusCallback.onFocus(null, userInfoLayout));
        bodyInfoLayout = (ViewGroup) findViewById(R.id.layout_body_info);
        deleteLayout = (ViewGroup) findViewById(R.id.layout_delete);
        coachNotiLayout = (ViewGroup) findViewById(R.id.layout_coach_noti);
        interactLayout = (ViewGroup) findViewById(R.id.layout_interact);
        aboutLayout = (ViewGroup) findViewById(R.id.layout_about);
        settingsLayout = (ViewGroup) findViewById(R.id.layout_settings);
        // The settings row and its divider are hidden; host settings stay reachable through the
        // key sequence.
        settingsLayout.setVisibility(View.GONE);
        findViewById(R.id.v_line_setting).setVisibility(View.GONE);

        coachNotiStatus = (TextView) findViewById(R.id.tv_coach_noti_status);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the trigger consumes the key, returning true keeps the default activity handling
        // from also acting on it; any other key falls through.
        if (multKeyTrigger != null && multKeyTrigger.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initData() {
        // The rows below read fields of this object, so the extra is expected to be present.
        userInfo = (SaveMemberAccountResult) getIntent().getSerializableExtra("userInfo");
        // The label mirrors the stored voice-tip flag, the same flag that onClick toggles.
        if (UserSettingUtil.isTipVoice()) {
            coachNotiStatus.setText(R.string.setting_status_open);
        } else {
            coachNotiStatus.setText(R.string.setting_status_close);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the border's global listener before dropping the border and focusCallback,
        // releases the sound pool created in bindListeners, and clears each row's click listener
        // and reference.
        super.onDestroy();
        if (focusBorder != null) {
            focusBorder.unBoundGlobalFocusListener();
            focusBorder = null;
        }
        focusCallback = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (userInfoLayout != null) {
            userInfoLayout.setOnClickListener(null);
            userInfoLayout = null;
        }
        if (bodyInfoLayout != null) {
            bodyInfoLayout.setOnClickListener(null);
            bodyInfoLayout = null;
        }
        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(null);
            deleteLayout = null;
        }
        if (coachNotiLayout != null) {
            coachNotiLayout.setOnClickListener(null);
            coachNotiLayout = null;
        }
        if (interactLayout != null) {
            interactLayout.setOnClickListener(null);
            interactLayout = null;
        }
        if (aboutLayout != null) {
            aboutLayout.setOnClickListener(null);
            aboutLayout = null;
        }
        if (settingsLayout != null) {
            settingsLayout.setOnClickListener(null);
            settingsLayout = null;
        }
    }

    @Override
    public void bindListeners() {
        userInfoLayout.setOnClickListener(this);
        bodyInfoLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        coachNotiLayout.setOnClickListener(this);
        interactLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        // The sound pool is created here, and each row is registered with it together with this
        // activity as click listener; onDestroy releases it.
        soundPool = new SoundPoolUtil(this);
        soundPool.bindClickListener(userInfoLayout, this);
        soundPool.bindClickListener(bodyInfoLayout, this);
        soundPool.bindClickListener(deleteLayout, this);
        soundPool.bindClickListener(coachNotiLayout, this);
        soundPool.bindClickListener(interactLayout, this);
        soundPool.bindClickListener(aboutLayout, this);
        soundPool.bindClickListener(settingsLayout, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 999 replaces userInfo, with the member carried
        // in the returned intent.
        if (resultCode == RESULT_OK && requestCode == 999) {
            userInfo = (SaveMemberAccountResult) data.getSerializableExtra("userInfo");
        }
    }

    /**
     * Sends an operation-log entry combining the stored account code, the current member's code
     * and the type code given by the caller. Failures are ignored, and success only writes a debug
     * log.
     */
    public void recordOperLog(int type) {
        String accountCode = SPUtils.getInstance().getString("account_code");
        MemberOperLogAppDto logAppDto = new MemberOperLogAppDto();
        logAppDto.setAccountCode(accountCode);
        logAppDto.setMemberCode(userInfo.getMemberCode());
        logAppDto.setOperType(type);
        RequestManager.getInstance().saveMemberOperLog(logAppDto, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity baseEntity) throws Exception {
                Log.d("qqq", "记录日志成功+删除成员操作");
            }

            @Override
            protected void onFailure(ApiException e) throws Exception {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_info:
                // Marks the member as being edited before handing it to the create-user screen,
                // which is opened for a result with request code 1.
                userInfo.getIsEditInfo = 1;
                UIManager.openCreateUserWithInfoForResult(UserSettingActivity.this, userInfo, 1);
                break;
            case R.id.layout_body_info:
                UIManager.openCompleteUserInfoForResult(this, userInfo, 1);
                break;
            case R.id.layout_delete:
                if (deleteDialog == null) {
                    deleteDialog = new SimpleDialog(this, getResources().getString(R.string.setting_delete_account_warning))
                            .setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteAccount();
                                }
                            });
                }
                deleteDialog.show();
                deleteDialog.requestCancelFocus();
                break;
            case R.id.layout_coach_noti:
                // Flips the stored voice-tip flag and sets the label to the new state, e.g. open
                // becomes close.
                if (UserSettingUtil.isTipVoice()) {
                    UserSettingUtil.setTipVoice(false);
                    coachNotiStatus.setText(R.string.setting_status_close);
                } else {
                    UserSettingUtil.setTipVoice(true);
                    coachNotiStatus.setText(R.string.setting_status_open);
                }
                break;
            case R.id.layout_interact:
                UIManager.openUserInteractSetting(UserSettingActivity.this);
                break;
            case R.id.layout_about:
                UIManager.openSystemInfoAbout(this);
                break;
            case R.id.layout_settings:
                UIManager.openHostSettings(UserSettingActivity.this);
                break;
        }
    }

    /**
     * Asks the server to delete userInfo. On success it logs the operation with type code 6, shows
     * the server message with duration 5000, returns RESULT_OK and finishes. A failure only shows
     * a toast and keeps the screen open.
     */
    private void deleteAccount() {
        RequestManager.getInstance().deleteMember(new BaseObserver<SaveMemberAccountResult>() {
            @Override
            protected void onSuccess(BaseEntity<SaveMemberAccountResult> resp) throws Exception {
                recordOperLog(6);
                ToastUtil.show(getApplicationContext(), resp.getMsg(),
                        5000);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(ApiException e) throws Exception {
                ToastUtil.show(getApplicationContext(),
                        R.string.setting_delete_account_fail, 5000);
            }
        }, userInfo);

    }


    /** 自定义焦点框处理 */
    private FocusBorder.OnFocusCallback focusCallback = new FocusBorder.OnFocusCallback() {
        // Dims the view losing focus to alpha 0.7 and clears its background, and gives the new
        // view the green border drawable at full alpha. A non-null target gets options built with
        // 1, 1; a null target hides the border and returns null.
        @Nullable
        @Override
        public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
            if (oldFocus != null) {
                oldFocus.setBackground(null);
                oldFocus.setAlpha(0.7f);
            }
            if (newFocus != null) {
                newFocus.setBackgroundResource(R.drawable.shape_8r_border_green);
                newFocus.setAlpha(1);
            }
            if (newFocus != null) {
                return FocusBorder.OptionsFactory.get(1, 1);
            } else {
                focusBorder.setVisible(false);
                return null;
            }
        }
    };

}
