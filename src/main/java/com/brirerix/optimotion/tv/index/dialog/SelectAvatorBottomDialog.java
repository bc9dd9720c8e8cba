/*
 * A bottom dialog for picking an avatar from a list fetched from the server, filling in the hooks
 * of BaseBottomDialog. initView binds the selector and plays a focus sound. initData requests
 * random avatars and passes a non-empty result to the selector. initListener closes the dialog
 * with a click sound when the selector reports it is done, and getLayoutId supplies the layout.
 */
package com.brirerix.optimotion.tv.index.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.RandomAvatarBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.UserAvatorSelectorView;
import com.brirerix.optimotion.tv.view.base.BaseBottomDialog;

import java.util.List;

public class SelectAvatorBottomDialog extends BaseBottomDialog {

    private UserAvatorSelectorView avatorSelector;
    private SoundPoolUtil soundPoolUtil;

    public SelectAvatorBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        avatorSelector = (UserAvatorSelectorView) findViewById(R.id.uasv);
        // Created here because the dismiss handler set in initListener uses the same helper.
        soundPoolUtil = new SoundPoolUtil(context);
        soundPoolUtil.playFocusSound();
    }

    @Override
    public void initData() {
        RequestManager.getInstance().getRandomAvatars(new BaseObserver<List<RandomAvatarBean>>() {
            @Override
            protected void onSuccess(BaseEntity<List<RandomAvatarBean>> baseEntity) throws Exception {
                List<RandomAvatarBean> avatarData = baseEntity.getData();
                // A null or empty list leaves the selector's existing data unchanged.
                if (avatarData!=null&&avatarData.size()>0)
                    avatorSelector.setAvatorData(avatarData);
            }

            @Override
            protected void onFailure(ApiException apiException) throws Exception {
                // Any request failure shows the network-check message, passing 5000 as the
                // duration argument.
                ToastUtil.show(SelectAvatorBottomDialog.this.context,SelectAvatorBottomDialog.this.context.getString(R.string.app_check_net_tip),5000);
            }
        });
    }

    @Override
    public void initListener() {
        avatorSelector.setDialogDismisslistener(new UserAvatorSelectorView.DialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                // The click sound is started before the dialog is dismissed.
                soundPoolUtil.playClickSound();
                dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_avator;
    }

}
