/*
 * Shows the settlement of a finished session: avatar and nickname, play time, total score, the
 * beat rate as a percentage, a new-record mark, three sub-scores out of 100, the number of
 * participants and the rank. The bean comes from the hosting TrainningFinishActivity in initView,
 * so the fragment works only inside that activity. setSettleBean can push a new bean and rebinds
 * it once the view exists.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.BigDecimalUtil;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.traincenter.activity.TrainningFinishActivity;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.view.ScorItemView;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.brirerix.optimotion.tv.view.CommonTextView;

import java.math.BigDecimal;

public class ScoreFragment extends BasePagerFragment {

    private CommonTextView scoreText;
    private CommonTextView newRecordText;
    private CommonTextView percentText;
    private ScorItemView completionItem;
    private ScorItemView exerciseItem;
    private ScorItemView accuracyItem;

    private FinishSettleBean settleBean;
    private RCImageView avatar;
    private TextView nickNameText, timeText;
    private CommonTextView rankText, peopleInText;
    public static ScoreFragment newInstance() {
        Bundle bundle = new Bundle();
        ScoreFragment scoreFragment = new ScoreFragment();
        scoreFragment.setArguments(bundle);
        return scoreFragment;
    }

    @Override
    public void initView(View view) {
        scoreText = view.findViewById(R.id.tv_score);
        newRecordText = view.findViewById(R.id.tv_new_record);
        percentText = view.findViewById(R.id.tv_percent);
        completionItem = view.findViewById(R.id.scor_1);
        exerciseItem = view.findViewById(R.id.scor_2);
        accuracyItem = view.findViewById(R.id.scor_3);
        avatar = view.findViewById(R.id.iv_header);
        nickNameText = view.findViewById(R.id.tv_nick_name);
        timeText = view.findViewById(R.id.tv_time);
        rankText = view.findViewById(R.id.ctv_rank_num);
        peopleInText = view.findViewById(R.id.ctv_people_in);
        // The cast requires TrainningFinishActivity as host, and bindData reads every field of
        // this bean without a null check.
        settleBean = ((TrainningFinishActivity) getActivity()).getSettleBean();
        bindData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_score;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListener() {

    }
    private void bindData() {
        GlideUtils.getInstance().loadImageDefault(getActivity(), MUserInfoManager.getInstance().load().getPicUrl(), avatar);
        nickNameText.setText(MUserInfoManager.getInstance().load().getNickname());
        timeText.setText(settleBean.playTime);
        // The total score is wrapped in a BigDecimal and shown with one decimal place.
        scoreText.setText(BigDecimalUtil.formatOneDecimal(new BigDecimal(settleBean.totalScore)));
        // A missing beat rate is shown as 100%.
        if (settleBean.beatRate == null){
            percentText.setText(100+"%");
        }else {
            // The rate is a fraction that is scaled and truncated toward zero, so 0.876 becomes
            // 87.6 and then "87%".
            int convert = Double.valueOf(settleBean.beatRate*100).intValue();
            percentText.setText(convert+"%");
        }
        // The new-record label is only made visible here and is never hidden.
        if (settleBean.newRecord) {
            newRecordText.setVisibility(View.VISIBLE);
        }
        // Each sub-score is drawn against a fixed maximum of 100.
        completionItem.setData(getResources().getString(R.string.score_name_completion), getResources().getString(R.string.score_desc_completion),
                settleBean.timeScore, 100);
        exerciseItem.setData(getResources().getString(R.string.score_name_exercise), getResources().getString(R.string.score_desc_exercise),
                settleBean.calorieScore, 100);
        accuracyItem.setData(getResources().getString(R.string.score_name_accuracy), getResources().getString(R.string.score_desc_accuracy),
                settleBean.accuracyScore, 100);
        // The count and the rank are formatted into the string resources as arguments.
        peopleInText.setText(getResources().getString(R.string.score_synthetical_challenge_number,settleBean.total));
        rankText.setText(getResources().getString(R.string.score_synthetical_rank,settleBean.rank));
    }

    /**
     * Before the view exists the bean is only stored. initView then reads the bean from the
     * activity again and binds that one.
     */
    public void setSettleBean(FinishSettleBean settleBean) {
        this.settleBean = settleBean;
        if (isViewCreated()) {
            bindData();
        }
    }
}
