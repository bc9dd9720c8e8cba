/*
 * Shows the results after a training session as tabbed pages in a ViewPager. The settlement bean
 * comes from the "data" extra, and the "isNomal" extra picks between two pages and six. In both
 * cases the heart-rate page is used only when the band's heart rate is active; otherwise a plain
 * finish page takes its place. Page changes call onShow and onHide on the fragments and
 * onForegroundChanged on the activity. Back press hides the current page and then finishes with
 * RESULT_CODE_EXIT.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.owen.tab.TvTabLayout;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.util.BigDecimalUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.traincenter.adapter.FinishPagerAdapter;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.fragment.AdjustingFragment2;
import com.brirerix.optimotion.tv.traincenter.fragment.BasePagerFragment;
import com.brirerix.optimotion.tv.traincenter.fragment.HeartBeatFragment;
import com.brirerix.optimotion.tv.traincenter.fragment.NormalFinishFrament;
import com.brirerix.optimotion.tv.traincenter.fragment.RankingFragment;
import com.brirerix.optimotion.tv.traincenter.fragment.ScoreFragment;
import com.brirerix.optimotion.tv.traincenter.fragment.TrainningFinishFragment;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.traincenter.util.InputMethodManagerUtils;
import com.brirerix.optimotion.tv.view.VarSpeedViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 训练完成页面
 */

public class TrainningFinishActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private VarSpeedViewPager viewPager;
    private TvTabLayout tabLayout;
    private ArrayList<BasePagerFragment> fragments;
    private String memberCode;
    /**
     * -1 until the first page is selected; onPageSelected and onBackPressed skip onHide while it
     * holds that value.
     */
    private int currentPage = -1;
    /**
     * Read from the "isNomal" extra and true when that extra is missing.
     */
    private boolean isNormal;
    private FinishSettleBean settleBean;

    private String replayJson;
    @Override
    public void initViews() {
        // initData and onBackPressed read this bean without a null check, so the "data" extra must
        // be present.
        settleBean = (FinishSettleBean) getIntent().getSerializableExtra("data");
        isNormal = getIntent().getBooleanExtra("isNomal", true);
        memberCode = SPUtils.getInstance().getString("cur_member_code");

        viewPager = (VarSpeedViewPager) findViewById(R.id.vp);
        //控制滚动速度
        viewPager.setScrollDuration(0);
        tabLayout = (TvTabLayout) findViewById(R.id.tablayout);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trainning_finish;
    }

    @Override
    public void initData() {

        // Fragment order fixes the page indices. onPageSelected treats indices 4 and 5 specially,
        // and only the six-page list has them.
        fragments = new ArrayList<>();

        String[] titles ;
        if (isNormal) {
            titles = getResources().getStringArray(R.array.trainfinish_titles_normal);
            fragments.add(TrainningFinishFragment.newInstance(1, settleBean.hasNext, settleBean.courseId, settleBean.catalogId));
            // Chosen once when the pages are built, from the shared band helper's state at that
            // moment.
            if(BandHelper.getInstance(getSelf()).isHeartRateActive()){
                fragments.add(HeartBeatFragment.newInstance());
            }else{
                fragments.add(NormalFinishFrament.newInstance("1", false));
            }

        } else {
             replayJson = getIntent().getStringExtra("replayJson");
            titles = getResources().getStringArray(R.array.trainfinish_titles_vip);
            fragments.add(TrainningFinishFragment.newInstance(2, settleBean.hasNext, settleBean.courseId, settleBean.catalogId));
            fragments.add(ScoreFragment.newInstance());
            // The ranking page gets the video id and the total score formatted to one decimal
            // place.
            fragments.add(RankingFragment.newInstance(settleBean.videoId, BigDecimalUtil.formatOneDecimal(new BigDecimal(settleBean.totalScore))));
            if(BandHelper.getInstance(getSelf()).isHeartRateActive()){
                fragments.add(HeartBeatFragment.newInstance());
            }else{
                fragments.add(NormalFinishFrament.newInstance("1", false));
            }
            // Pages 4 and 5 are the same fragment with modes 2 and 1; selecting either reports the
            // activity as not in the foreground.
            fragments.add(AdjustingFragment2.newInstance(memberCode,settleBean.videoId,2));
            fragments.add(AdjustingFragment2.newInstance(memberCode,settleBean.videoId,1));
        }


        // Keeps up to two pages on each side of the current one alive, so with six pages at most
        // five exist at once.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FinishPagerAdapter(getSupportFragmentManager(), fragments, titles));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onBackPressed() {
        // Hides the visible page before leaving. fragments is null after onDestroy, and
        // currentPage is -1 if no page was ever selected.
        if(fragments!=null&&currentPage!=-1){
            fragments.get(currentPage).onHide();
        }

        // Both branches finish with RESULT_CODE_EXIT.
        if (!settleBean.singlePlay&&settleBean.hasNext) {
            setResult(TrainningFinishFragment.RESULT_CODE_EXIT);
            finish();
        } else {
            setResult(TrainningFinishFragment.RESULT_CODE_EXIT);
            finish();
        }

    }

    public FinishSettleBean getSettleBean() {
        return settleBean;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs whether the activity is being recreated from saved state.
        if(savedInstanceState!=null){
            System.out.println("重建TrainningFinishActivity");
        }else{
            System.out.println("创建TrainningFinishActivity");
        }
    }

    @Override
    protected void onDestroy() {
        // Input method views are cleared before super.onDestroy. Afterwards the fragment list is
        // emptied and nulled, which the null check in onBackPressed relies on, and the pager's
        // listener and adapter are detached.
        InputMethodManagerUtils.clearInputMethodViews(this);
        super.onDestroy();
        System.out.println("销毁TrainningFinishActivity");
        fragments.clear();
        fragments=null;
        viewPager.removeOnPageChangeListener(this);
        viewPager.setAdapter(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: the first selection of page 0 shows it and reports foreground true with nothing
        // to hide. Moving on to page 4 shows page 4, reports foreground false and then hides page
        // 0, so the new page is always shown before the old one is hidden.
        if(currentPage!=position){
            fragments.get(position).onShow();
            if (position==4||position==5){
                onForegroundChanged(false);
            }else {
                onForegroundChanged(true);
            }
            if(currentPage!=-1){
                fragments.get(currentPage).onHide();

            }
            currentPage=position;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
