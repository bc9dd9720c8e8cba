/*
 * Shows the score ranking of one video together with the current member's nickname, ID and avatar
 * read from SPUtils. loadData creates the adapter and fills the profile. onShow fetches the
 * ranking once, finds the member's index and stores it in myPosition. Later calls to onShow reuse
 * that index to scroll to and focus the member's row. The rankings and myPosition fields are
 * shared between the request callback and later shows.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.traincenter.adapter.ScoreRankingAdapter;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.bean.RankingBean;
import com.brirerix.optimotion.tv.view.CommonTextView;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends BasePagerFragment {

    private RecyclerView rankingList;
    private ImageView header;
    private CommonTextView nameText;
    private CommonTextView idText;
    private CommonTextView hintText;
    private ScoreRankingAdapter adapter;

    /**
     * Null until the first response arrives. Once set, onShow sends no further request.
     */
    private List<RankingBean> rankings;

    private String memberCode, totalScore;
    /**
     * -1 means the member's row has not been found, either because the data has not arrived or
     * because the member is not in the list.
     */
    private int myPosition = -1;

    /**
     * The course id is stored under "id" and later sent as the videoId query value.
     */
    public static RankingFragment newInstance(String courseId, String score) {
        Bundle bundle = new Bundle();
        bundle.putString("id", courseId);
        bundle.putString("totalScore", score);
        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        rankingList = view.findViewById(R.id.rc_view);
        header = view.findViewById(R.id.iv_header);
        nameText = view.findViewById(R.id.tv_name);
        idText = view.findViewById(R.id.tv_id);
        hintText = view.findViewById(R.id.tv_hint);
        // The total score is only written to the log in the ranking callback.
        totalScore = getArguments().getString("totalScore");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ranking;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadData() {
        adapter = new ScoreRankingAdapter();
        adapter.bindToRecyclerView(rankingList);
        rankingList.setAdapter(adapter);
        // When the view is rebuilt after the list has already been fetched, the cached list is
        // restored without another request.
        if (rankings != null) {
            adapter.setNewData(rankings);
        }
        nameText.setText(SPUtils.getInstance().getString("cur_member_nick"));
        // The ranking callback matches entries against this code. If the request finishes before
        // this line has run, no entry matches and the hint text is shown instead.
        memberCode = SPUtils.getInstance().getString("cur_member_code");
        idText.setText("ID:" + memberCode);
        GlideUtils.getInstance().loadImageDefault(getActivity(), SPUtils.getInstance().getString("cur_member_avator"),header);

    }

    @Override
    public void onShow() {
        super.onShow();
        // Each show re-scrolls to the known position, because focus may have moved while the page
        // was hidden.
        if (myPosition > -1) {
            scrollToMyPosition();
        }

        // Only one request is made per fragment instance, even if the fragment is shown many
        // times.
        if (rankings != null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("videoId", getArguments().getString("id"));
        ReqUtil.request(getActivity(), MRetrofitFactory.getInstance().getMainApi().getInteractionTopDataLogList_GET(map), new Consumer<BaseEntity<List<RankingBean>>>() {
            @Override
            public void accept(BaseEntity<List<RankingBean>> listBaseEntity) throws Exception {
                rankings = listBaseEntity.getData();
                // An empty list leaves the adapter empty and the hint unchanged. Otherwise the
                // first entry whose memberCode matches wins, so a member at index 3 gives
                // myPosition 3.
                if (rankings.size() > 0) {
                    for (int i = 0; i < rankings.size(); i++) {
                        RankingBean bean = rankings.get(i);
                        Log.d("qqq", bean.totalScore + "fenshu");
                        Log.d("qqq", totalScore + "fenshu");
                        if (bean.memberCode.equals(memberCode)) {
                            myPosition = i;
                            break;
                        }
                    }
                    adapter.setNewData(rankings);
                    // A member not in the returned list gets the "can't enter the top" hint in
                    // place of a scroll.
                    if (myPosition > -1) {
                        scrollToMyPosition();
                    } else
                        hintText.setText(R.string.ranking_cant_enter_the_top);
                }
            }
        });
    }

    public void onFinishSettle(FinishSettleBean settleBean) {

    }

    /**
     * Scrolls to the row first, then waits 500 ms before focusing it. findViewByPosition returns
     * null until the row is laid out, and focus is only requested if the page is still visible.
     */
    private void scrollToMyPosition() {
        rankingList.scrollToPosition(myPosition);
        adapter.setCurrentMemberCode(memberCode);
        rankingList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPageVisible()) {
                    View view = ((LinearLayoutManager) rankingList.getLayoutManager()).findViewByPosition(myPosition);
                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }, 500);
    }
}
