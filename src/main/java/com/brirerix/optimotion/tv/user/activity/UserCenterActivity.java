/*
 * Shows the account's members as a horizontal row of avatar slots on a TV screen and routes the
 * main menu actions for whichever member is selected. loadMemberList fetches the members for the
 * stored operator account, pads the list to at least five slots and fills the info panel.
 * onItemSelected then keeps selectedMember, selectedMemberCode and the cur_member_* preferences in
 * step with remote-control focus. Menu clicks arrive in onClick, which logs an operation type,
 * saves the member through MUserInfoManager and opens the next screen; several screens are opened
 * for a result, which onActivityResult handles by reloading or refreshing the list.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.focus.FocusBorder;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.tencent.bugly.crashreport.CrashReport;
import com.talveno.aifitness.R;
import com.talveno.aifitness.opera.IEntryParameter;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.MemberOperLogAppDto;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.user.adapter.UserCenterHeadAdapter;
import com.brirerix.optimotion.tv.user.util.BorderIniter;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.SimpleDialog;
import com.brirerix.optimotion.tv.view.TvFramLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Request codes handed to UIManager when a screen is opened for a result. onActivityResult
     * branches on them: RELOAD after creating a member, CLEAR_MEMBER after member settings, and
     * SYNC_MEMBERS after the class center to refresh the last training date.
     */
    private static final int REQUEST_RELOAD = 1;
    private static final int REQUEST_CLEAR_MEMBER = 2;
    private static final int REQUEST_SYNC_MEMBERS = 3;

    private TvRecyclerView userRecyclerView;
    private UserCenterHeadAdapter headAdapter;
    /**
     * Server list padded to five entries. It is null until the first successful load, and
     * saveOperLog reads it, so menu logging depends on a completed load.
     */
    private List<SaveMemberAccountResult> memberList;
    private TextView userIdText;
    private TextView lastConnectTimeText;
    private View serviceView;
    private View mallView;
    private View enterView;
    private View settingView;
    private View reportView;
    private CommonTextView nickNameText;
    private TvFramLayout rootView;

    private int selectedPosition;//当前设备选中的member位置
    /**
     * Member behind the focused slot. saveUserInfo, saveCurrentMember and onClick all dereference
     * it, so it must be set before any of them runs.
     */
    private SaveMemberAccountResult selectedMember;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private View userInfoLayout;
    private Context context;

    /**
     * onClick gates four of its five actions on this being non-empty. It is assigned only in
     * onItemSelected and in the clear-member result branch, not in the load callback.
     */
    private String selectedMemberCode;//当前设备选中的member所对应的memberCode
    private String selectedNickName;//当前设备选中的member所对应的nickName

    private SoundPoolUtil soundPool;
    private SimpleDialog exitDialog;
    private long lastBackPressTime;//上次确认退出的系统时间

    @Override
    public void initViews() {
        context = this;
        userRecyclerView = findViewById(R.id.rc_view);
        userIdText = findViewById(R.id.tv_user_id);
        lastConnectTimeText = findViewById(R.id.tv_last_connect_time);
        serviceView = findViewById(R.id.view_service);
        mallView = findViewById(R.id.view_mall);
        enterView = findViewById(R.id.view_enter);
        reportView = findViewById(R.id.view_report);
        settingView = findViewById(R.id.view_setting);
        leftArrow = findViewById(R.id.iv_left);
        rightArrow = findViewById(R.id.iv_right);
        rootView = findViewById(R.id.rootView);
        nickNameText = findViewById(R.id.tv_nick_name);
        userInfoLayout = findViewById(R.id.layout_user_info);

        // Tags Bugly crash reports with the stored account code so reports can be matched to an
        // account.
        CrashReport.setUserId(SPUtils.getInstance().getString("account_code"));
    }

    @Override
    public void initData() {
        soundPool = new SoundPoolUtil(this);
        // Five blank placeholder members let the avatar row lay out at once. loadMemberList
        // replaces them with the server list.
        List<SaveMemberAccountResult> tempMembers = new ArrayList<>();
        tempMembers.add(new SaveMemberAccountResult());
        tempMembers.add(new SaveMemberAccountResult());
        tempMembers.add(new SaveMemberAccountResult());
        tempMembers.add(new SaveMemberAccountResult());
        tempMembers.add(new SaveMemberAccountResult());
        headAdapter = new UserCenterHeadAdapter(tempMembers);
        userRecyclerView.setAdapter(headAdapter);
        loadMemberList();
    }

    private void loadMemberList() {
        if (userRecyclerView != null) {
            // Registered before the request so that onGlobalLayout can focus the selected slot
            // once the new data has laid out. Both error callbacks unregister it again.
            userRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        ProgressDialog.show(this, false);
        String operatorAccount = SPUtils.getInstance().getString("operator_account");
        ReqUtil.request(this,
                MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET(operatorAccount),
                new Consumer<BaseEntity<List<SaveMemberAccountResult>>>() {
                    @Override
                    public void accept(BaseEntity<List<SaveMemberAccountResult>> listBaseEntity) throws Exception {
                        memberList = listBaseEntity.getData();
                        int len = memberList.size();
                        //如果不足5个，填充至5个
                        for (int i = 0; i < 5 - len; i++) {
                            memberList.add(new SaveMemberAccountResult());
                        }
                        headAdapter.setNewData(memberList);
                        // Selection is read from the adapter's own selected index, and that member
                        // is written to the cur_member_* preferences right away.
                        selectedMember = memberList.get(headAdapter.getSelectedPosition());
                        saveCurrentMember();
                        // An empty member code marks a padding slot, so the info panel is hidden
                        // rather than filled.
                        if (TextUtils.isEmpty(selectedMember.getMemberCode())) {
                            userInfoLayout.setVisibility(View.INVISIBLE);
                        } else {
                            userInfoLayout.setVisibility(View.VISIBLE);
                            nickNameText.setText(selectedMember.getNickname());
                            userIdText.setText(getResources().getString(R.string.usercenter_userid, selectedMember.getMemberCode()));
                            String lastLoginDate = selectedMember.getLastLoginDate();
                            if (!TextUtils.isEmpty(lastLoginDate)) {
                                long dateLong = 0;
                                try {
                                    // Server dates arrive as yyyy-MM-dd HH:mm:ss and are shown as
                                    // yyyy/MM/dd. If parsing fails, the timestamp stays 0 before
                                    // formatting.
                                    dateLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastLoginDate).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                lastConnectTimeText.setText(getResources().getString(R.string.usercenter_last_training, new SimpleDateFormat("yyyy/MM/dd").format(dateLong)));
                            }
                        }
                        // Stores the selected member with default settings filled in, then passes
                        // this activity to the entry-parameter handler once members are loaded.
                        saveUserInfo();
                        IEntryParameter.ARGS_HANDLER.handleEntry(UserCenterActivity.this);
                    }
                }, new Consumer<BaseEntity<List<SaveMemberAccountResult>>>() {
                    @Override
                    public void accept(BaseEntity<List<SaveMemberAccountResult>> entity) throws Exception {
                        // Both error paths show the status or exception text with a duration
                        // argument of 20000 and unregister the layout listener.
                        ToastUtil.show(context, entity.getStatus() + "--errorCode", 20000);
                        if (userRecyclerView != null) {
                            userRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(UserCenterActivity.this);
                        }
                    }
                }, new Consumer<ApiException>() {
                    @Override
                    public void accept(ApiException t) throws Exception {
                        ToastUtil.show(context, t.toString(), 20000);
                        if (userRecyclerView != null) {
                            userRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(UserCenterActivity.this);
                        }
                    }
                });
    }

    /**
     * @param logTyle 操作类型
     */
    public void saveOperLog(int logTyle) {
        // Sends one operation log for the member at the adapter's selected slot. onClick passes 1
        // for enter, 2 for service, 3 for mall, 4 for report and 5 for setting. Success and
        // failure are only written to the debug log, so the action that follows never waits on or
        // depends on the upload.
        String accountCode = SPUtils.getInstance().getString("account_code");

        MemberOperLogAppDto memberOperLogAppDto = new MemberOperLogAppDto();
        memberOperLogAppDto.setAccountCode(accountCode);
        memberOperLogAppDto.setMemberCode(memberList.get(headAdapter.getSelectedPosition()).getMemberCode());
        memberOperLogAppDto.setOperType(logTyle);
        RequestManager.getInstance().saveMemberOperLog(memberOperLogAppDto, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity entity) throws Exception {
                Log.d("qqq", "记录日志成功+成员操作");
            }

            @Override
            protected void onFailure(ApiException e) throws Exception {
                Log.d("qqq", e.toString());
            }
        });
    }

    @Override
    public void initListeners() {
        //Item的边框
        FocusBorder focusBorder = BorderIniter.createFocusBorderBuilder().build(this);
        // The global callback hides the border on every focus change and returns null. As a
        // result, the border only appears where onItemSelected calls onFocus directly on an
        // avatar's header view.
        focusBorder.boundGlobalFocusListener(new FocusBorder.OnFocusCallback() {
            @Nullable
            @Override
            public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
                focusBorder.setVisible(false);
                return null;
            }
        });
        userRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Updates selection state in a fixed order: position, border, adapter highlight,
                // selectedMember, preferences, and finally the cached code and nickname that
                // onClick checks.
                selectedMember = null;
                selectedPosition = position;
                soundPool.prepare();
                focusBorder.onFocus(itemView.findViewById(R.id.layout_header), FocusBorder.OptionsFactory.get(1.0f, 1.0f, SizeUtils.dp2px(20f)));
                headAdapter.selectItem(position, parent, itemView);
                selectedMember = headAdapter.getItem(position);
                saveCurrentMember();
                selectedMemberCode = selectedMember.getMemberCode();
                selectedNickName = selectedMember.getNickname();
                if (TextUtils.isEmpty(selectedMember.getMemberCode())) {
                    userInfoLayout.setVisibility(View.INVISIBLE);
                } else {
                    userInfoLayout.setVisibility(View.VISIBLE);
                    nickNameText.setText(selectedMember.getNickname());
                    userIdText.setText(getResources().getString(R.string.usercenter_userid, selectedMember.getMemberCode()));
                    String lastLoginDate = selectedMember.getLastLoginDate();
                    // Unlike the load path, this helper also clears the label when there is no
                    // date, so the previous member's date does not linger.
                    updateLastTrainingTime(lastLoginDate);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView view, View itemView, int position) {
                soundPool.playClickSound();
                // A blank slot opens member creation, and the list reloads on return. A real
                // member takes the same path as the Enter menu button.
                if (TextUtils.isEmpty(headAdapter.getItem(position).getMemberCode())) {
                    UIManager.openCreateUserForResult(getActivity(), REQUEST_RELOAD);
                } else {
                    enterView.performClick();
                }
            }
        });

        // Menu clicks are bound through SoundPoolUtil and end up in onClick below.
        soundPool.bindClickListener(serviceView, this);
        soundPool.bindClickListener(mallView, this);
        soundPool.bindClickListener(enterView, this);
        soundPool.bindClickListener(reportView, this);
        soundPool.bindClickListener(settingView, this);
    }

    /**
     * Formats a server date for the last-training label, or clears the label when the date is
     * missing. A date that fails to parse leaves the timestamp at 0 before formatting.
     */
    private void updateLastTrainingTime(String lastLoginDate) {
        if (!TextUtils.isEmpty(lastLoginDate)) {
            long dateLong = 0;
            try {
                dateLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastLoginDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lastConnectTimeText.setText(getResources().getString(R.string.usercenter_last_training, new SimpleDateFormat("yyyy/MM/dd").format(dateLong)));
        } else {
            lastConnectTimeText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The help center needs no member and only logs when one is selected. The other four
        // actions show a choose-user toast and stop when no member code is cached.
        switch (v.getId()) {
            case R.id.view_service:
                if (!TextUtils.isEmpty(selectedMemberCode)) {
                    saveOperLog(2);
                }
                UIManager.openHelpCenter(UserCenterActivity.this);
                break;
            case R.id.view_mall:
                if (TextUtils.isEmpty(selectedMemberCode)) {
                    ToastUtil.show(getActivity(), R.string.usercenter_choose_user);
                    return;
                }
                saveOperLog(3);
                UIManager.openMall(UserCenterActivity.this);
                break;
            case R.id.view_enter:
                if (TextUtils.isEmpty(selectedMemberCode)) {
                    ToastUtil.show(getActivity(), R.string.usercenter_choose_user);
                    return;
                }
                saveOperLog(1);
                saveUserInfo();//保存当前用户信息
                // A weight above zero counts as a completed profile; otherwise the user is sent to
                // complete the member's info first. The report action uses the same rule.
                if (selectedMember.getWeight() > 0) {
                    UIManager.openClassCenterForResult(this, REQUEST_SYNC_MEMBERS);
                } else {
                    UIManager.openCompleteUserInfo(UserCenterActivity.this, selectedMember, 0);
                }
                break;
            case R.id.view_report:
                if (TextUtils.isEmpty(selectedMemberCode)) {
                    ToastUtil.show(getActivity(), R.string.usercenter_choose_user);
                    return;
                }
                saveOperLog(4);
                saveUserInfo();
                if (selectedMember.getWeight() > 0) {
                    UIManager.openTrainningReport(UserCenterActivity.this);
                } else {
                    UIManager.openCompleteUserInfo(UserCenterActivity.this, selectedMember, 0);
                }
                break;
            case R.id.view_setting:
                if (TextUtils.isEmpty(selectedMemberCode)) {
                    ToastUtil.show(getActivity(), R.string.usercenter_choose_user);
                    return;
                }
                saveOperLog(5);
                saveUserInfo();
                // Member settings answers with RESULT_OK when the member's data was cleared; see
                // the REQUEST_CLEAR_MEMBER branch in onActivityResult.
                UIManager.openUserSettingForResult(UserCenterActivity.this, selectedMember, REQUEST_CLEAR_MEMBER);
                break;
        }
    }

    /**
     * Fills any null display settings with defaults (pageStyle 1, isTipVoice 0, isTipHeart 1) and
     * leaves values that are already set alone. It then stores the member through
     * MUserInfoManager.
     */
    private void saveUserInfo() {
        //保存默认值
        if (selectedMember.pageStyle == null) {
            selectedMember.pageStyle = 1;
        }
        if (selectedMember.isTipVoice == null) {
            selectedMember.isTipVoice = 0;
        }
        if (selectedMember.isTipHeart == null) {
            selectedMember.isTipHeart = 1;
        }
        MUserInfoManager.getInstance().save(selectedMember);
    }

    private void saveCurrentMember() {
        // Mirrors the selected member into preferences under the cur_member_* keys, with weight
        // under cur_user_weight. A padding slot is written the same way.
        SPUtils.getInstance().put("cur_member_code", selectedMember.getMemberCode());
        SPUtils.getInstance().put("cur_member_nick", selectedMember.getNickname());
        SPUtils.getInstance().put("cur_member_age", selectedMember.getAge());
        SPUtils.getInstance().put("cur_user_weight", selectedMember.getWeight());
        SPUtils.getInstance().put("cur_member_avator", selectedMember.getPicUrl());
        SPUtils.getInstance().put("cur_member_sex", selectedMember.getSex());
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks for confirmation first.
        showExitDialog();
    }

    //退出程序对话框
    private void showExitDialog() {
        if (exitDialog == null) {
            // The dialog is built once and reused on later back presses.
            exitDialog = new SimpleDialog(context, getResources().getString(R.string.usercenter_exit_app_whether_or_not)).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {// 判断两次确认间隔
                        // A confirm within 2000 ms of lastBackPressTime only records the time;
                        // otherwise the page finishes and the application exit runs. If either
                        // call throws, the process is killed.
                        if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            finish();
                            // 退出主页面
                            ((MyApplication) getApplication()).exitApp();
                        }
                    } catch (Exception e) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
        exitDialog.show();
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_RELOAD reloads the list whatever the result code is.
        switch (requestCode) {
            case REQUEST_RELOAD:
                loadMemberList();
                break;
            case REQUEST_CLEAR_MEMBER:
                // Blanks the cleared member's slot and moves the selection to slot 0, so the
                // cached code and nickname no longer point at the removed member.
                if (resultCode == RESULT_OK) {//如果清空成员数据
                    selectedMember.setMemberCode(null);
                    headAdapter.notifyItemChanged(selectedPosition);
                    headAdapter.selectItem(0, userRecyclerView, userRecyclerView.getChildAt(0));
                    SaveMemberAccountResult commandMember = headAdapter.getData().get(0);
                    selectedPosition = 0;
                    selectedMember = commandMember;
                    selectedMemberCode = commandMember.getMemberCode();
                    selectedNickName = commandMember.getNickname();
                }
                // The reload runs for any result code, not only after a clear.
                loadMemberList();
                break;
            case REQUEST_SYNC_MEMBERS:
                // Re-fetches the members only to copy the selected member's last login date into
                // the local list and the label. The local memberList shadows the field, which is
                // why the field is reached through UserCenterActivity.this below.
                ProgressDialog.show(this);
                String operatorAccount = SPUtils.getInstance().getString("operator_account");
                ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET(operatorAccount), new Consumer<BaseEntity<List<SaveMemberAccountResult>>>() {
                    @Override
                    public void accept(BaseEntity<List<SaveMemberAccountResult>> listBaseEntity) throws Exception {
                        List<SaveMemberAccountResult> memberList = listBaseEntity.getData();
                        for (int i = 0; i < memberList.size(); i++) {
                            SaveMemberAccountResult backMember = memberList.get(i);
                            // Matches on member code and stops at the first match.
                            if (backMember.getMemberCode().equals(selectedMember.getMemberCode())) {
                                UserCenterActivity.this.memberList.get(headAdapter.getSelectedPosition()).setLastLoginDate(backMember.getLastLoginDate());
                                updateLastTrainingTime(backMember.getLastLoginDate());
                                break;
                            }
                        }
                    }
                });
        }
    }

    @Override
    public void onGlobalLayout() {
        // Waits until the row has children, then removes itself, so focus is restored once per
        // registration.
        if (userRecyclerView.getChildCount() > 0) {
            userRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            View childAt = userRecyclerView.getLayoutManager().findViewByPosition(selectedPosition);
            if (childAt != null) {
                childAt.requestFocus();
            }
        }
    }

    @Override
    public int getActivityType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }
}
