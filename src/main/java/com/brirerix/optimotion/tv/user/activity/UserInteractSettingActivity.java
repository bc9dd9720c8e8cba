/*
 * Lets the user choose one of two page styles, mirror or private, shown as two check boxes that
 * behave like radio buttons and stored through UserSettingUtil. initData builds a focus callback
 * that puts the green border drawable on the newly focused view and clears the old one's
 * background. It then calls that callback directly on the layout matching the saved style, so the
 * current choice is highlighted without waiting for a focus change. initListeners binds the same
 * callback to global focus changes.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.owen.focus.FocusBorder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.CustomCheckeBox;

/**
 * 用户交互设置页面
 */

public class UserInteractSettingActivity extends BaseActivity implements View.OnClickListener {
    private CustomCheckeBox mirrorModeCheckBox;
    private CustomCheckeBox privModeCheckBox;
    private LinearLayout mirrorModeLayout;
    private LinearLayout privModeLayout;
    private ImageView backButton;
    private FocusBorder focusBorder;
    private FocusBorder.OnFocusCallback focusCallback;

    @Override
    public void initViews() {
        mirrorModeCheckBox = findViewById(R.id.cb_mirror_mode);
        mirrorModeCheckBox.requestFocus();
        privModeCheckBox = findViewById(R.id.cb_priv_mode);

        mirrorModeLayout = findViewById(R.id.layout_mirror_mode);
        privModeLayout = findViewById(R.id.layout_priv_mode);

        backButton = findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        // A thin color border with no shadow or shimmer. The callback hides it and returns null
        // when nothing receives focus.
        focusBorder = new FocusBorder.Builder().asColor().borderWidth(1.0f).noShadow().noShimmer().build(this);

        focusCallback = new FocusBorder.OnFocusCallback() {
            @Nullable
            @Override
            public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
                if (oldFocus != null) {
                    oldFocus.setBackground(null);
                }
                if (newFocus != null) {
                    newFocus.setBackgroundResource(R.drawable.shape_8r_4s_border_green);
                }
                if (newFocus != null) {
                    return FocusBorder.OptionsFactory.get(1.0f, 1.0f);
                } else {
                    focusBorder.setVisible(false);
                    return null;
                }
            }
        };
        // The saved style decides which layout starts focused and checked; any value other than
        // STYLE_MIRROR selects private.
        if (UserSettingUtil.getPageStyle() == UserSettingUtil.STYLE_MIRROR) {
            mirrorModeLayout.requestFocus();
            mirrorModeCheckBox.setChecked(true);
            focusCallback.onFocus(null, mirrorModeLayout);
        } else {
            privModeLayout.requestFocus();
            privModeCheckBox.setChecked(true);
            focusCallback.onFocus(null, privModeLayout);
        }
    }

    @Override
    public void initListeners() {
        focusBorder.boundGlobalFocusListener(focusCallback);
        mirrorModeLayout.setOnClickListener(this);
        privModeLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each click checks one box and unchecks the other, so only one stays checked, and the
        // choice is saved immediately.
        switch (v.getId()) {
            case R.id.layout_mirror_mode:
                mirrorModeCheckBox.setChecked(true);
                privModeCheckBox.setChecked(false);
                UserSettingUtil.setPageStyle(UserSettingUtil.STYLE_MIRROR);
                break;
            case R.id.layout_priv_mode:
                mirrorModeCheckBox.setChecked(false);
                privModeCheckBox.setChecked(true);
                UserSettingUtil.setPageStyle(UserSettingUtil.STYLE_PRIVATE);
                break;
        }
    }

    @Override
    public int getActivityType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_interact_setting;
    }
}
