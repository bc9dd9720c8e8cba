/*
 * Shows the end-of-training summary and lets the user continue, replay or pick a recommended
 * course. initView reads the arguments and finds the views. loadData takes the settle bean from
 * TrainningFinishActivity, binds it, and requests up to five recommended courses from the same
 * catalog, leaving out the course just played. initListener installs a focus border that marks the
 * focused view as selected, and registers the two buttons. Both buttons run the same course check
 * and turn its integer result into a result code for the host activity before finishing it.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.focus.FocusBorder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;
import com.brirerix.optimotion.tv.classcenter.utils.CourseCheckUtil;
import com.brirerix.optimotion.tv.traincenter.activity.TrainningFinishActivity;
import com.brirerix.optimotion.tv.traincenter.adapter.LessonRecommentAdapter;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.traincenter.util.PlayTimeUtil;
import com.brirerix.optimotion.tv.user.util.BorderIniter;
import com.brirerix.optimotion.tv.view.CommonTextView;

import io.reactivex.functions.Consumer;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrainningFinishFragment extends BasePagerFragment implements View.OnClickListener {
    private CommonTextView numText;
    private CommonTextView nameText;
    private CommonTextView lessonCountText;
    private CommonTextView timeText;
    private CommonTextView calorieText;
    private TvRecyclerView recommendList;
    private ImageView leftArrow, rightArrow;
    private View continueButton, replayButton;
    /**
     * A mode of 1 selects common-mode queries and counts. Any other value selects the interactive
     * ones.
     */
    private int mode;
    private boolean hasNext;
    private String catalogId;
    private LessonRecommentAdapter recommendAdapter;
    private FinishSettleBean settleBean;
    private String courseId;

    /**
     * Result codes passed to setResult on the host activity. The exit code is also used by
     * NormalFinishFrament.
     */
    public static final int RESULT_CODE_CONTINUE = 2;
    public static final int RESULT_CODE_REPLAY = 3;
    public static final int RESULT_CODE_EXIT = 4;

    public static TrainningFinishFragment newInstance(int mode, boolean hasNext, String courseId, String catalogId) {
        Bundle bundle = new Bundle();

        TrainningFinishFragment trainningFinishFragment = new TrainningFinishFragment();
        bundle.putInt("mode", mode);
        bundle.putBoolean("hasNext", hasNext);
        bundle.putString("courseId", courseId);
        bundle.putString("catalogId", catalogId);
        trainningFinishFragment.setArguments(bundle);
        return trainningFinishFragment;
    }

    @Override
    public void initView(View view) {
        mode = getArguments().getInt("mode");
        hasNext = getArguments().getBoolean("hasNext");
        catalogId = getArguments().getString("catalogId");
        courseId = getArguments().getString("courseId");
        numText = view.findViewById(R.id.tv_num);
        nameText = view.findViewById(R.id.tv_name);
        lessonCountText = view.findViewById(R.id.tv_count_lesson);
        timeText = view.findViewById(R.id.tv_time);
        calorieText = view.findViewById(R.id.tv_calorie);
        leftArrow = view.findViewById(R.id.iv_left);
        recommendList = view.findViewById(R.id.rc_view);
        rightArrow = view.findViewById(R.id.iv_right);
        replayButton = view.findViewById(R.id.tv_replay);
        continueButton = view.findViewById(R.id.tv_continue);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trainning_finish;
    }

    @Override
    public void loadData() {
        // The host must be TrainningFinishActivity, and bindData needs this bean before any view
        // text is set.
        settleBean = ((TrainningFinishActivity) getActivity()).getSettleBean();
        bindData();
        Map<String, String> map = new HashMap<>();
        // The catalog filter is sent only when a catalog id was given.
        if (catalogId != null) {
            map.put("catalogId", catalogId);
        }
        map.put("sortType", "1");
        if (mode == 1) {
            map.put("isCommonMode", "1");
        } else {
            map.put("isInteractMode", "1");
        }
        recommendAdapter = new LessonRecommentAdapter();
        recommendList.setAdapter(recommendAdapter);
        // Picking a recommendation opens that course and finishes the activity without setting any
        // result code.
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LessonBean lessonBean = recommendAdapter.getItem(position);
                UIManager.openSportActivity(getActivity(), lessonBean.getCourseId());
                getActivity().finish();
            }
        });
        ReqUtil.request(getActivity(), MRetrofitFactory.getInstance().getMainApi().getCourseList_GET(map), new Consumer<BaseEntity<List<LessonBean>>>() {
            @Override
            public void accept(BaseEntity<List<LessonBean>> listBaseEntity) throws Exception {
                List<LessonBean> lessonBeans = listBaseEntity.getData();

                // Only the first entry whose id equals the finished course is removed, so that
                // course is not recommended again.
                Iterator<LessonBean> iterator = lessonBeans.iterator();
                while (iterator.hasNext()) {
                    LessonBean next = iterator.next();
                    if (courseId.equals(next.getCourseId())) {
                        iterator.remove();
                        break;
                    }
                }

                // At most five courses are shown. For example, 8 courses left after removal show
                // only indices 0 to 4 through a subList view.
                if (lessonBeans.size() > 5) {
                    recommendAdapter.setNewData(lessonBeans.subList(0, 5));
                } else {
                    recommendAdapter.setNewData(lessonBeans);
                }
            }
        });
    }

    @Override
    public void initListener() {
        // Moving focus clears the selected state of the old view and sets it on the new one, so
        // selected styling follows the focus border.
        BorderIniter.createFocusBorderBuilder().build(this).boundGlobalFocusListener(new FocusBorder.OnFocusCallback() {
            @Nullable
            @Override
            public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
                if (oldFocus != null) {
                    oldFocus.setSelected(false);
                }
                if (newFocus != null) {
                    newFocus.setSelected(true);
                }
                return null;
            }
        });
        // The continue button is null-checked, but the replay button is expected to exist in the
        // layout.
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
        replayButton.setOnClickListener(this);
    }

    private void bindData() {
        numText.setText(settleBean.completeLogNum);
        nameText.setText(settleBean.cCoursName);
        // A single-play session always counts as one lesson. Otherwise mode 1 shows the overall
        // play count and other modes show today's count.
        if (settleBean.singlePlay) {
            lessonCountText.setText("1");
        } else {
            if (mode == 1) {
                lessonCountText.setText(String.valueOf(PlayTimeUtil.getInstance().getPlayCount()));
            } else {
                lessonCountText.setText(String.valueOf(PlayTimeUtil.getInstance().getTodayPlayCount()));
            }
        }

        // An active heart-rate band supplies the calorie total. Without a band, mode 1 shows "--"
        // and other modes show the video's calorie value.
        if (BandHelper.getInstance(getActivity()).isHeartRateActive()) {
            calorieText.setText(String.valueOf(BandHelper.getInstance(getContext()).getHeartRateManager().getTotalCalorie()));
        } else {
            if (mode == 1) {
                calorieText.setText("--");
            } else {
                calorieText.setText(settleBean.calorieVideo);
            }
        }
        timeText.setText(formatDuration(settleBean.cduration));
        // A trial of a paid course hides continue even when a next lesson exists. In all other
        // cases hasNext decides.
        if (settleBean.isTrial && settleBean.isPayCourse) {
            continueButton.setVisibility(View.GONE);
        } else
            continueButton.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        replayButton.setVisibility(View.VISIBLE);
    }

    // 将毫秒格式化为 h:mm:ss
    private String formatDuration(long milliseconds) {
        // Hours are not wrapped at 24. For example, 3,725,000 ms gives s = 3725 % 60 = 5, m = 62 %
        // 60 = 2 and h = 1, which formats as "1:02:05".
        final long s = (milliseconds / 1000) % 60;
        final long m = (milliseconds / (1000 * 60)) % 60;
        final long h = milliseconds / (1000 * 60 * 60);
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        return formatter.format("%d:%02d:%02d", h, m, s).toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both buttons run the same check with the same arguments. Only the handler, and so
            // the result code, differs.
            case R.id.tv_continue:
                disposables.add(CourseCheckUtil.checkCourse((TrainningFinishActivity) getActivity(), mode, courseId, true, true).compose(bindLifecycle())
                        .subscribe(integer -> handleContinueResult(integer)));
                break;
            case R.id.tv_replay:
                disposables.add(CourseCheckUtil.checkCourse((TrainningFinishActivity) getActivity(), mode, courseId, true, true).compose(bindLifecycle())
                .subscribe(integer -> {
                    handleReplayResult(integer);
                }));
                break;

        }
    }

    /**
     * A result of 1 opens the mall and exits. A result of 2 or 3 returns the continue code. Any
     * other value does nothing and leaves the activity open.
     */
    private void handleContinueResult(Integer integer) throws Exception {
        switch (integer) {
            case 1:
                UIManager.openMall(getActivity());
                getActivity().setResult(RESULT_CODE_EXIT);
                getActivity().finish();
                break;
            case 2:
            case 3:
                getActivity().setResult(RESULT_CODE_CONTINUE);
                getActivity().finish();
                break;
        }
    }

    /**
     * Same mapping as handleContinueResult, except that 2 or 3 returns the replay code.
     */
    private void handleReplayResult(Integer integer) throws Exception {
        switch (integer){
            case 1:
                UIManager.openMall(getActivity());
                getActivity().setResult(RESULT_CODE_EXIT);
                getActivity().finish();
                break;
            case 2:
            case 3:
                getActivity().setResult(RESULT_CODE_REPLAY);
                getActivity().finish();
                break;
        }
    }
}
