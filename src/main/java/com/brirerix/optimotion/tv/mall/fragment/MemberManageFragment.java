/*
 * Membership screen with visitor, member and VIP panels. On every resume it rebuilds an account
 * query from three values stored in SPUtils, asks for the family account, saves its memberLevel
 * back to SPUtils, updates the panel buttons and only then requests the member plan list. Clicking
 * the member or VIP panel sends the host activity back to its mall tab. A global focus listener
 * moves the selected state along with focus.
 */
package com.brirerix.optimotion.tv.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.owen.focus.FocusBorder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseFragment;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.mall.activity.MallActivity;
import com.brirerix.optimotion.tv.mall.bean.MemberInfoBean;
import com.brirerix.optimotion.tv.user.util.BorderIniter;

import java.util.List;

public class MemberManageFragment extends BaseFragment
        implements View.OnClickListener {
    private FocusBorder focusBorder;
    private LinearLayout visitorLayout;
    private LinearLayout memberLayout;
    private TextView openMemberButton;
    private LinearLayout vipLayout;
    private TextView openVipButton;

    private int memberLevel;
    private SaveFamilyAccountResult accountResult;
    private List<MemberInfoBean> memberInfoList;
    private TextView openNormalButton;

    public static MemberManageFragment newInstance() {
        Bundle args = new Bundle();
        MemberManageFragment fragment = new MemberManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        // The focus border is built for this fragment and then bound to global focus changes.
        focusBorder = BorderIniter.createFocusBorderBuilder().build(this);
        FocusBorder.OnFocusCallback focusCallback = new FocusBorder.OnFocusCallback() {
            @Override
            public FocusBorder.Options onFocus(View oldFocus,
                    View newFocus) {
                // Selected state follows focus, so views styled by their selected state highlight
                // whichever one holds focus.
                if (oldFocus != null) {
                    oldFocus.setSelected(false);
                }
                if (newFocus != null) {
                    newFocus.setSelected(true);
                }
                return null;
            }
        };
        focusBorder.boundGlobalFocusListener(focusCallback);
        visitorLayout = (LinearLayout) view
                .findViewById(R.id.layout_visitor);
        memberLayout = (LinearLayout) view
                .findViewById(R.id.layout_member);
        openMemberButton = (TextView) view
                .findViewById(R.id.btn_open_member);
        vipLayout = (LinearLayout) view
                .findViewById(R.id.layout_vip);
        openVipButton = (TextView) view
                .findViewById(R.id.btn_open_vip);
        openNormalButton = (TextView) view.findViewById(R.id.btn_open_normal);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_manage;
    }

    @Override
    public void initListener() {
        // Only the two panels are clickable here; the buttons found in initView get no listeners.
        memberLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_member:
            case R.id.layout_vip:
                ((MallActivity) getActivity()).resetToMallTab();
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on each resume, so returning to this screen refreshes the level; the request is
        // asynchronous, so results arrive after super.onResume anyway.
        loadAccountInfo();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the click listeners drops the panels' references to this fragment; the null
        // checks make a repeated call harmless.
        if (memberLayout != null) {
            memberLayout.setOnClickListener(null);
            memberLayout = null;
        }

        if (vipLayout != null) {
            vipLayout.setOnClickListener(null);
            vipLayout = null;
        }
    }

    private void loadAccountInfo() {
        SaveFamilyAccountResult accountInfo = new SaveFamilyAccountResult();
        // The query is filled from the stored keys hardware_code, operator_account and
        // account_code.
        accountInfo.hardwareCode = SPUtils.getInstance().getString("hardware_code");
        accountInfo.operatorAccount = SPUtils.getInstance().getString("operator_account");
        accountInfo.accountCode = SPUtils.getInstance().getString("account_code");
        RequestManager.getInstance().selectSingleFamily(accountInfo, new BaseObserver<SaveFamilyAccountResult>() {
            @Override
            protected void onSuccess(BaseEntity<SaveFamilyAccountResult> baseEntity) throws Exception {
                accountResult = baseEntity.getData();
                memberLevel = accountResult.memberLevel;

                // The level is saved under member_level in SPUtils before the views are updated.
                SPUtils.getInstance().put("member_level", memberLevel);
                updateMemberViews();

                // The plan list is requested only after the account lookup succeeds; if that
                // lookup fails, memberInfoList keeps its earlier value.
                RequestManager.getInstance().getMemberInfoList(new BaseObserver<List<MemberInfoBean>>() {
                    @Override
                    protected void onSuccess(BaseEntity<List<MemberInfoBean>> baseEntity) throws Exception {
                        // The list is only stored here.
                        memberInfoList = baseEntity.getData();
                    }

                    @Override
                    protected void onError(ApiException e) throws Exception {

                    }
                });
            }

            // A failed account lookup leaves the level and the views as they were.
            @Override
            protected void onError(ApiException e) throws Exception {

            }
        });
    }

    private void updateMemberViews() {
        // Level 3 relabels the VIP button and hides the member and normal buttons, level 2
        // relabels the member button and hides the normal one, level 1 shows the normal button,
        // and any other value, such as 0, changes nothing.
        switch (memberLevel) {
            case 3:
                // 您当前的身份
                openVipButton.setText(R.string.mall_your_current_identity);
                openMemberButton.setVisibility(View.INVISIBLE);
                openNormalButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // 您当前的身份
                openMemberButton.setText(R.string.mall_your_current_identity);
                openNormalButton.setVisibility(View.INVISIBLE);
                break;
            case 1:
                openNormalButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
