/*
 * Binds the training-report rows. The row position, not the item, picks the title string, so the
 * data list must follow a fixed order. Positions 0 to 2 always show the number, while positions 3
 * to 5 show a hint band with text and an icon instead when the value is 0.
 */
package com.brirerix.optimotion.tv.user.adapter;

import android.annotation.SuppressLint;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.user.bean.TranningReportData;

/**
 * def:个人中心  成员评估 训练报告
 */
public class TrainningReportAdapter extends BaseQuickAdapter{
    public TrainningReportAdapter() {
        super(R.layout.user_item_trainning_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertReport(helper,(TranningReportData)item);
    }

    @SuppressLint("SetTextI18n")
    protected void convertReport(BaseViewHolder help, TranningReportData mItem) {
        // Recycled rows keep their old visibility, so each case sets both tv_content and
        // layout_band. setGone(id, true) makes a view visible, and false makes it gone.
        switch (help.getLayoutPosition()){
            case 0:
                help.setText(R.id.tv_title,R.string.report_train_duration);
                help.setGone(R.id.tv_content, true);
                help.setGone(R.id.layout_band, false);
                break;
            case 1:
                help.setText(R.id.tv_title,R.string.report_train_days_all);
                help.setGone(R.id.tv_content, true);
                help.setGone(R.id.layout_band, false);
                break;
            case 2:
                help.setText(R.id.tv_title,R.string.report_train_days_continuity);
                help.setGone(R.id.tv_content, true);
                help.setGone(R.id.layout_band, false);
                break;
            case 3:
                help.setText(R.id.tv_title,R.string.report_train_action_accuracy);
                // A value of 0 swaps the number for the hint band; e.g. 0 shows the hint and icon,
                // while 85 shows "85" in tv_content.
                if (mItem.value == 0){
                    help.setGone(R.id.layout_band, true);
                    help.setGone(R.id.tv_content, false);
                    help.setText(R.id.tv_hint, R.string.report_train_action_accuracy_desc);
                    help.setImageResource(R.id.iv_hint, R.drawable.user_cam_icon_connection);
                }else {
                    help.setGone(R.id.tv_content, true);
                    help.setGone(R.id.layout_band, false);
                }
                break;
            case 4:
                help.setText(R.id.tv_title,R.string.report_train_heat_consum);
                if (mItem.value == 0){
                    help.setGone(R.id.layout_band, true);
                    help.setGone(R.id.tv_content, false);
                    help.setText(R.id.tv_hint, R.string.report_train_heat_consum_desc);
                    help.setImageResource(R.id.iv_hint, R.drawable.sp_watch_cion);
                }else {
                    help.setGone(R.id.tv_content, true);
                    help.setGone(R.id.layout_band, false);
                }
                break;
            case 5:
                help.setText(R.id.tv_title,R.string.report_train_exercise_intensity);
                if (mItem.value == 0){
                    help.setGone(R.id.layout_band, true);
                    help.setGone(R.id.tv_content, false);
                    help.setText(R.id.tv_hint, R.string.report_train_exercise_intensity_desc);
                    help.setImageResource(R.id.iv_hint, R.drawable.sp_watch_cion);
                }else {
                    help.setGone(R.id.tv_content, true);
                    help.setGone(R.id.layout_band, false);
                }
                break;
        }
        // Runs for every position, even when tv_content is gone. Positions past 5 get only this
        // text and keep whatever title and visibility the recycled view already had.
        help.setText(R.id.tv_content, mItem.value+"");
    }
}
