/*
 * Shows the signed-in member's training report. It loads the stored member and requests the member
 * list for the shop account saved under operator_account. It then picks the entry whose member
 * code matches the stored member. The progress dialog is shown before the request and dismissed on
 * both success and error. showReport fills the avatar, nickname and ID and lays out six report
 * values in a three-column grid.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.base.view.SpaceItemDecoration;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.adapter.TrainningReportAdapter;
import com.brirerix.optimotion.tv.user.bean.TranningReportData;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户训练报表
 */
public class TrainningReportActivity extends BaseActivity {
    /**
     * 用户头像
     */
    private RCImageView headerImage;
    /**
     * 用户名称
     */
    private TextView nameText;
    /**
     * user id
     */
    private TextView idText;
    /**
     * 用户二维码
     */
    private ImageView qrImage;

    private RecyclerView recyclerView;

    /**
     * 返回
     */
    private ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_trainning_report;
    }

    @Override
    public int getTitleBarType() {
        return 3;
    }

    @Override
    public void initViews() {
        headerImage = findViewById(R.id.iv_header);
        nameText = findViewById(R.id.tv_name);
        idText = findViewById(R.id.tv_id);
        qrImage = findViewById(R.id.iv_qr);
        recyclerView = findViewById(R.id.rc_view);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        //用户个人信息
        SaveMemberAccountResult user = MUserInfoManager.getInstance().load();
        // The shop code comes from saved preferences, not from the member record, so the request
        // lists every member of that shop.
        String shopCode = SPUtils.getInstance().getString("operator_account");
        // Shown before the request; both the success handler and logError dismiss it.
        ProgressDialog.show(this);
        disposables.add(MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET(shopCode)
            .compose(lifecycleTransformer())
            .subscribe(listBaseEntity -> {
                ProgressDialog.dismiss();
                List<SaveMemberAccountResult> results = listBaseEntity.getData();
                // Linear search that stops at the first matching member code. If nothing matches,
                // the dialog still closes, but the header and grid stay empty.
                for (int i = 0;i<results.size();i++) {
                    SaveMemberAccountResult result = results.get(i);
                    if (result.getMemberCode().equals(user.getMemberCode())) {
                        showReport(result);
                        break;
                    }

                }
        }, TrainningReportActivity::logError));
    }

    /**
     * Dismisses the dialog before printing, so a failed request does not leave the progress dialog
     * on screen.
     */
    private static void logError(Throwable e) throws Exception {
        ProgressDialog.dismiss();
        e.printStackTrace();
    }

    //展示训练报表
    private void showReport(SaveMemberAccountResult result) {
        GlideUtils.getInstance().loadImageDefault(this, result.getPicUrl(), headerImage);
        nameText.setText(result.getNickname());
        idText.setText(String.format("ID:%s", result.getMemberCode()));
        ArrayList<TranningReportData> list = new ArrayList<>();
        TranningReportData time = new TranningReportData();
        // Adds the play and interaction totals, then divides by 60, e.g. 3000 + 600 gives 60.
        time.value = (result.getTotalPlayTime() + result.getTotalInteractTime()) / 60;
        list.add(time);

        TranningReportData day = new TranningReportData();
        day.value = result.getPlayDayNum();
        list.add(day);

        TranningReportData continuous = new TranningReportData();
        continuous.value = result.getContinuousPlayDayNum();
        list.add(continuous);

        TranningReportData score = new TranningReportData();
        score.value = result.getAvgAccuracyScore();
        list.add(score);

        TranningReportData oil = new TranningReportData();
        oil.value = result.getTotalCll();
        list.add(oil);

        TranningReportData strong = new TranningReportData();
        strong.value = result.getAvgIntensityRate();
        list.add(strong);

        // Three columns for six entries give two rows of three.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        TrainningReportAdapter adapter = new TrainningReportAdapter();
        adapter.setNewData(list);
        // Spacing of 30dp, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(30.0f), true, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The back arrow reuses the back-key handling from BaseActivity.
     */
    private void onBackClicked(View v){
        onBackPressed();
    }

    @Override
    public void initListeners() {
        //返回
        backButton.setOnClickListener(v -> onBackClicked(v));
    }
}
