package com.brirerix.optimotion.tv.traincenter.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.bean.RankingBean;

/**
 * Shows a score ranking. A row's place comes from its layout position rather than from the bean,
 * and the first row gets a crown. The row whose memberCode matches the current member is painted
 * yellow and every other row white; setCurrentMemberCode stores that code and redraws.
 */
public class ScoreRankingAdapter extends BaseQuickAdapter<RankingBean, BaseViewHolder> {

    /**
     * Null until setCurrentMemberCode is called; while it is null no row matches, so every row is
     * white.
     */
    private String currentMemberCode;

    public ScoreRankingAdapter() {
        super(R.layout.item_ranking);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingBean item) {
        bindRanking(helper, item);
    }

    protected void bindRanking(BaseViewHolder holder, RankingBean ranking) {
        holder.setText(R.id.tv_nick_name, ranking.nickname);
        holder.setText(R.id.tv_id, ranking.memberCode);
        holder.setText(R.id.tv_score, ranking.totalScore);
        ((TextView) holder.getView(R.id.tv_rank)).setText(holder.getLayoutPosition() + 1 + "");

        holder.setVisible(R.id.iv_crown, holder.getLayoutPosition() == 0);

        // Both branches set all four colors because holders are recycled; without the else, a
        // reused row would keep yellow text.
        if (ranking.memberCode.equals(currentMemberCode)) {
            holder.setTextColor(R.id.tv_rank, mContext.getResources().getColor(R.color.color_yellow_ffc000));
            holder.setTextColor(R.id.tv_id, mContext.getResources().getColor(R.color.color_yellow_ffc000));
            holder.setTextColor(R.id.tv_nick_name, mContext.getResources().getColor(R.color.color_yellow_ffc000));
            holder.setTextColor(R.id.tv_score, mContext.getResources().getColor(R.color.color_yellow_ffc000));
        } else {
            holder.setTextColor(R.id.tv_rank, mContext.getResources().getColor(R.color.common_white_ffffff));
            holder.setTextColor(R.id.tv_id, mContext.getResources().getColor(R.color.common_white_ffffff));
            holder.setTextColor(R.id.tv_nick_name, mContext.getResources().getColor(R.color.common_white_ffffff));
            holder.setTextColor(R.id.tv_score, mContext.getResources().getColor(R.color.common_white_ffffff));
        }
    }

    public void setCurrentMemberCode(String memberCode) {
        currentMemberCode = memberCode;
        // Redraws every row, since the highlighted row could be at any position.
        notifyDataSetChanged();
    }
}
