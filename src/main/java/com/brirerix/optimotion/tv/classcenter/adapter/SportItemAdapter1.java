/*
 * Lists the videos of one lesson as rows built from recycler_item_sport. setLessonData works out a
 * lock flag from the lesson, then replaces the list. The library's convert passes each row to
 * bindVideo. bindVideo shows either a two-digit row number or a lock icon, and then one of three
 * star layouts based on the video's difficulty.
 */
package com.brirerix.optimotion.tv.classcenter.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.classcenter.bean.LessonDetailBean;
import com.brirerix.optimotion.tv.view.CommonTextView;

import java.util.List;

public class SportItemAdapter1 extends BaseQuickAdapter<LessonDetailBean.Videos, BaseViewHolder> {

    /**
     * This is true only when the last lesson passed to setLessonData had isPayFor equal to "0". A
     * null lesson makes it false.
     */
    private boolean payLocked;

    public SportItemAdapter1(@Nullable List<LessonDetailBean.Videos> data) {
        super(R.layout.recycler_item_sport, data);
    }

    public void setLessonData(LessonDetailBean data, @Nullable List<LessonDetailBean.Videos> newData) {
        // The flag is set before setNewData, so rows rebound by the data change already see the
        // new value.
        payLocked = isPaid(data);
        setNewData(newData);
    }

    private boolean isPaid(LessonDetailBean data) {
        // Calling equals on the constant means a null isPayFor gives false instead of throwing.
        return data != null && "0".equals(data.getIsPayFor());
    }

    @Override
    protected void convert(BaseViewHolder helper, LessonDetailBean.Videos item) {
        bindVideo(helper, item);
    }

    protected void bindVideo(BaseViewHolder helper, LessonDetailBean.Videos item) {
        // Row 0 always shows its number. When locked, every later row hides the number and shows
        // the lock icon.
        if (payLocked && helper.getAdapterPosition() != 0) {
            helper.setVisible(R.id.tv_num, false)
                    .setVisible(R.id.iv_lock, true);
        } else {
            helper.setVisible(R.id.tv_num, true)
                    .setVisible(R.id.iv_lock, false);
        }

        CommonTextView sortNoTv = helper.getView(R.id.tv_num);
        // Numbers count from the layout position plus one, zero-padded below ten. Position 0
        // becomes "01", and position 9 becomes 10 and shows "10".
        int num = helper.getLayoutPosition() + 1;
        String sortNo;
        if (num < 10) {
            sortNo = "0" + num;
        } else {
            sortNo = num + "";
        }
        sortNoTv.setText(sortNo);

        // Difficulty 1, 2 or 3 shows just that star layout. Any other value changes nothing, so a
        // recycled row keeps its previous stars.
        if (item.getVideoDifficulty() == 1) {
            helper.getView(R.id.ll_one_star).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_two_star).setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_three_star).setVisibility(View.INVISIBLE);
        } else if (item.getVideoDifficulty() == 2) {
            helper.getView(R.id.ll_one_star).setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_two_star).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_three_star).setVisibility(View.INVISIBLE);
        } else if (item.getVideoDifficulty() == 3) {
            helper.getView(R.id.ll_one_star).setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_two_star).setVisibility(View.INVISIBLE);
            helper.getView(R.id.ll_three_star).setVisibility(View.VISIBLE);
        }

    }

}
