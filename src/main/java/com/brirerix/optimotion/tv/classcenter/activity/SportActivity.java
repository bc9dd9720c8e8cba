/*
 * Shows one course's detail screen on a TV with two play modes, "1" (normal) and "2"
 * (interactive), and sends the user on to training, purchase or mall screens. Moving focus onto a
 * mode layout sets playStyle and calls loadLessonDetail. That method fetches the course detail for
 * the mode, caches it in normalLesson or interactLesson, and binds it through currentLesson to the
 * views and the video list adapter. The start button, the mode layouts and the video items all
 * pass through interceptIfUnpaid and startPlay. startPlay checks the camera and heart-rate band,
 * then playByPayType opens training either directly or after an asynchronous CourseCheckUtil
 * result. Some launches set needRefresh, so onResume drops both caches and reloads. Band and USB
 * camera listeners keep the status icons current, and onDestroy stops the receiver and releases
 * the camera and band helpers.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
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
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.classcenter.adapter.SportItemAdapter1;
import com.brirerix.optimotion.tv.classcenter.bean.LessonDetailBean;
import com.brirerix.optimotion.tv.classcenter.utils.CameraCheckUtil;
import com.brirerix.optimotion.tv.classcenter.utils.CourseCheckUtil;
import com.brirerix.optimotion.tv.index.bean.CollectCourseRequest;
import com.brirerix.optimotion.tv.index.broadcast.UsbBroadcastReceiver;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 运动详情页面
 */
public class SportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code tested in onActivityResult; every openTrainningForResult call in this class
     * passes this same value 1 as its last argument.
     */
    private static final int REQUEST_REFRESH_LESSON = 1;

    /**
     * Set to this activity in initView; initListeners hands it to the USB receiver, so
     * initListeners must run after initView.
     */
    private Context context;

    private LinearLayout heartLayout;
    private LinearLayout cameraLayout;

    private ImageView headImage;  //课程封面
    private ImageView heartIcon;  //收藏图标
    private ImageView bandStatusIcon;  //手环状态
    private ImageView cameraIcon;  //摄像头状态

    private CommonTextView teacherNameText;
    private CommonTextView difficultyText;
    private CommonTextView durationText;
    private CommonTextView calorieText;
    private CommonTextView remarkText;
    private CommonTextView normalModeText;
    private CommonTextView interactModeText;
    private CommonTextView collectText;
    private CommonTextView lessonText;
    private CommonTextView startButton;
    private CommonTextView extraText;

    private RelativeLayout normalModeLayout;
    private RelativeLayout interactModeLayout;

    private RecyclerView recyclerView;
    private SportItemAdapter1 itemAdapter;

    private ImageView normalCornerMarker;
    private ImageView interactCornerMarker;

    private TextView classNameText;
    /**
     * Filled by bindLessonData; the introduction click opens a page only when this is non-empty.
     */
    private String courseDetail;  //课程简介

    /**
     * Both IDs come from the launching intent and are replaced in onNewIntent; areaId is copied
     * onto the lesson just before playback.
     */
    private String courseId;  //课程ID
    private String areaId;  //精品 ， 团课分区ID
    /**
     * The string is sent unchanged as the mode in detail requests and in the play log, while
     * getPlayStyle turns it into an int for the training screen.
     */
    private String playStyle = "1";  //"1"：普通模式；"2"：互动模式

    /**
     * One cache per mode; loadLessonDetail reuses them only when both are filled, and onNewIntent,
     * onResume and onActivityResult clear them.
     */
    private LessonDetailBean normalLesson;  //普通模式下当前课程详情
    private LessonDetailBean interactLesson;  //互动模式下当前课程详情
    /**
     * Points at one of the two caches or is null before the first reply; the click paths check it
     * for null before playing.
     */
    private LessonDetailBean currentLesson;  //当前课程详情

    /**
     * Set when the user leaves for training or the goods page from certain paths; onResume reads
     * it once, resets it and reloads both modes.
     */
    private boolean needRefresh = false;

    /**
     * Written only by the dialog checkbox listener and read when the dialog is dismissed.
     */
    private boolean dontPromptAgain;
    private SimpleDialog tipDialog;  //提示对话框

    private UsbBroadcastReceiver usbReceiver; //USB插拔广播

    @Override
    public void initView() {

        heartLayout = findViewById(R.id.ll_heart);
        cameraLayout = findViewById(R.id.ll_camera);
        recyclerView = findViewById(R.id.recycerview);
        classNameText = findViewById(R.id.tv_class_name);
        collectText = findViewById(R.id.tv_get);

        lessonText = findViewById(R.id.tv_lesson);
        teacherNameText = findViewById(R.id.tv_name);
        difficultyText = findViewById(R.id.tv1);
        durationText = findViewById(R.id.tv2);
        calorieText = findViewById(R.id.tv3);
        remarkText = findViewById(R.id.tv_remark);
        headImage = findViewById(R.id.iv_head);
        heartIcon = findViewById(R.id.iv_heart_icon);
        bandStatusIcon = findViewById(R.id.iv_band_status);
        cameraIcon = findViewById(R.id.iv_cam);
        normalCornerMarker = findViewById(R.id.iv_corner_marker_normal);
        interactCornerMarker = findViewById(R.id.iv_corner_marker_interaction);

        normalModeText = findViewById(R.id.tv_mode_normal);
        interactModeText = findViewById(R.id.tv_mode_interaction);
        normalModeLayout = findViewById(R.id.rl_mode_normal);
        interactModeLayout = findViewById(R.id.rl_mode_interaction);
        // Focus is requested before the focus listeners below are attached, so this does not
        // trigger a load; the call at the end of initView does the first fetch.
        normalModeLayout.requestFocus();

        // Initial camera icon comes from the camera count; the USB receiver set up in
        // initListeners updates it later.
        boolean isCamRdy = isCameraReady(this);
        cameraIcon.setImageResource(isCamRdy ? R.drawable.correct_icon : R.drawable.wrong_icon);

        context = this;

        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        areaId = intent.getStringExtra("areaId");

        System.out.println("**********courseId:" + courseId);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Starts with no data; bindLessonData supplies the lesson and its videos.
        itemAdapter = new SportItemAdapter1(null);

        recyclerView.setAdapter(itemAdapter);

        startButton = findViewById(R.id.tv_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires a loaded lesson with a non-null video list, as the mode-layout
                // clicks in onClick do.
                if (currentLesson == null || currentLesson.getVideos() == null || currentLesson.getVideos().size() == 0) {
                    ToastUtil.show(getActivity(), R.string.sport_course_empty_tip);
                    return;
                }

                // Integer.MAX_VALUE is simply a non-zero position, so for an unpaid course the
                // start button always opens the goods page, which matches the pay text that
                // bindLessonData puts on the button.
                if (interceptIfUnpaid(Integer.MAX_VALUE)) {
                    return;
                }

                // For a course that is not unpaid, playback starts from the first video in the
                // selected mode.
                startPlay(getPlayStyle(), 0, false);
            }
        });

        normalModeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus selects mode "1" and loads or reuses its detail. On losing focus,
                // the selected mode's label turns green, so the choice stays visible while focus
                // is on other views.
                if (hasFocus) {
                    normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.common_white_ffffff));
                    interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.common_white_ffffff));

                    playStyle = "1";
                    loadLessonDetail();

                } else {
                    if (playStyle.equals("1")) {
                        normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.border_green));
                        interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this.context, R.color.common_white_ffffff));

                    } else {
                        normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this.context, R.color.common_white_ffffff));
                        interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.border_green));
                    }
                }
            }
        });

        interactModeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirror of the normal-mode listener: gaining focus selects mode "2", and losing
                // focus leaves the selected mode's label green.
                if (hasFocus) {
                    interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.common_white_ffffff));
                    normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this.context, R.color.common_white_ffffff));

                    playStyle = "2";
                    loadLessonDetail();

                } else {
                    if (playStyle.equals("2")) {
                        interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.border_green));
                        normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this.context, R.color.common_white_ffffff));

                    } else {
                        interactModeText.setTextColor(ContextCompat.getColor(SportActivity.this.context, R.color.common_white_ffffff));
                        normalModeText.setTextColor(ContextCompat.getColor(SportActivity.this, R.color.border_green));
                    }
                }
            }
        });

        // First load for the default mode "1".
        loadLessonDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new course reuses this activity. Both caches and currentLesson are cleared so that
        // loadLessonDetail cannot take the cache shortcut with the previous course; the selected
        // mode is kept.
        courseId = intent.getStringExtra("courseId");
        areaId = intent.getStringExtra("areaId");

        normalLesson = null;
        interactLesson = null;
        currentLesson = null;

        loadLessonDetail();
    }


    /**
     * Maps "1" to 1 and any other string to 2.
     */
    private int getPlayStyle() {
        return playStyle.equals("1") ? 1 : 2;
    }

    @Override
    public void initBandHelper() {
        // Any running scan is stopped first. Only a stored band MAC starts auto-connect and
        // event-driven icon updates; without one, the icon is set only in onResume.
        String mac = UserSettingUtil.getHeartMac();

        BandHelper.getInstance(SportActivity.this).stopScan();

        if (!TextUtils.isEmpty(mac)) {
            BandHelper.getInstance(this).startAutoConnect(mac);
            BandHelper.getInstance(this).setOnBandEventListener(new BandHelper.OnBandEventListener() {
                @Override
                public void onBandEvent(int eventCode, Object data) {
                    switch (eventCode) {
                        case BandHelper.connectedEvent:  //已连接
                            bandStatusIcon.setImageResource(R.drawable.correct_icon);
                            break;
                        case BandHelper.disconnectedEvent:  //已断开
                            bandStatusIcon.setImageResource(R.drawable.wrong_icon);
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The band icon is read from the helper on every resume, not only from connect and
        // disconnect events.
        if (BandHelper.getInstance(this).isConnected()) {
            bandStatusIcon.setImageResource(R.drawable.correct_icon);
        } else {
            bandStatusIcon.setImageResource(R.drawable.wrong_icon);
        }

        // Before the list data is replaced, focus is moved from the video list to the start
        // button. Clearing both caches then forces loadLessonDetail to refetch the selected mode.
        if (needRefresh) {
            needRefresh = false;
            if (recyclerView != null && recyclerView.hasFocus()) {
                if (startButton != null) {
                    startButton.requestFocus();
                }
            }

            normalLesson = null;
            interactLesson = null;
            currentLesson = null;

            loadLessonDetail();
        }
    }

    /**
     * 根据视频位置信息播放。
     *
     * @param playStyle ：播放模式   1：普通模式 ； 2：互动模式
     * @param position  ：视频位置信息
     */
    private void startPlay(int playStyle, int position, boolean isClickScrollView) {

        // Callers have already checked currentLesson for null. This check sends an unpaid course
        // with a non-zero position to the goods page before any camera or band checks.
        if (interceptIfUnpaid(position)) {
            return;
        }

        // Sets the field on the cached bean itself, so the area ID travels with the lesson object
        // to the training screen.
        currentLesson.areaId = areaId;  //设置分区ID， 供video播放界面使用

        // Only the interactive mode needs a camera; normal mode continues without one.
        if (!isCameraReady(this) && playStyle == 2) {  //摄像头未插入或者已禁用，不能进入互动模式
            ToastUtil.show(this, R.string.sport_check_camera_tip);
            return;
        }

        // A connected band, or a disabled heart tip, goes straight to playByPayType; otherwise the
        // dialog below asks first.
        if (BandHelper.getInstance(this).isConnected()) {
            playByPayType(playStyle, position, isClickScrollView);

        } else {  //心率带未连接
            if (UserSettingUtil.isTipHeartDisabled()) {
                playByPayType(playStyle, position, isClickScrollView);

            } else {
                // Checkbox state is kept in dontPromptAgain, the cancel-slot button continues
                // playback with the same arguments, and the confirm-slot button opens the mall.
                tipDialog = new SimpleDialog(this, getResources().getString(R.string.sport_notband_explain))
                        .setCheckBox(getResources().getString(R.string.sport_notband_dont_prompt_again), new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                dontPromptAgain = isChecked;
                            }
                        }).setCancelButton(getResources().getString(R.string.sport_notband_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playByPayType(playStyle, position, isClickScrollView);
                            }
                        }).setConfirmButton(getResources().getString(R.string.sport_notband_subscribe), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIManager.openMall(getActivity());
                            }
                        });
                // The "don't prompt again" choice is saved only when the dialog closes with the
                // box checked; unchecking it saves nothing.
                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dontPromptAgain) {
                            UserSettingUtil.disableTipHeart();
                        }
                    }
                });

                // As in CourseCheckUtil, the cancel slot goes on and the confirm slot buys: only
                // "continue" is shown.
                tipDialog.setButtonVisibility(true, false);

            }
        }
    }

    /**
     * Dispatches on the purchase flag of the current lesson: "0" and "1" lead to training, and any
     * other value or a null lesson does nothing.
     */
    private void playByPayType(int playStyle, int position, boolean isClickScrollView) {

        // An unpaid course with a non-zero position leaves here, so in case "0" below the position
        // is always 0.
        if (interceptIfUnpaid(position)) {
            return;
        }

        if (currentLesson != null) {
            switch (currentLesson.getIsPayFor()) {
                case "0":  //非购买课程
                    if (position == 0) {  //只可以全播放
                        UIManager.openTrainningForResult(this, courseId, getPlayStyle(), currentLesson, position, true, true, true, 1);
                        needRefresh = true;
                    }
                    break;

                case "1":  //购买课程
                    // A pay-view flag of "0" marks a VIP course, whose playback depends on the
                    // asynchronous member check; other values open training at once.
                    if ("0".equals(currentLesson.getIsPayView())) {

                        checkCourseAndPlay(playStyle, position, isClickScrollView);  //判断会员等级，及会员是否可以播放此课程

                    } else {
                        UIManager.openTrainningForResult(this, courseId, getPlayStyle(), currentLesson, position, true, false, true, 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true and opens the goods page for the lesson's goodId when the course is unpaid and
     * position is not 0. For example, tapping video 2 of an unpaid course opens the goods page and
     * sets needRefresh, so the detail reloads on return. Position 0, or any course not marked
     * unpaid, returns false.
     */
    private boolean interceptIfUnpaid(int position) {
        if (isUnpaidCourse() && position != 0) {
            UIManager.openGoodsDetail(this, String.valueOf(currentLesson.getGoodId()));
            needRefresh = true;
            return true;
        }

        return false;
    }

    /**
     * False before a lesson is loaded, so callers without a lesson are never intercepted.
     */
    private boolean isUnpaidCourse() {
        return currentLesson != null && "0".equals(currentLesson.getIsPayFor());
    }

    /**
     * The member level is read at tap time and passed into the asynchronous handler. The
     * subscription is bound to the activity lifecycle and added to the base class's disposables.
     */
    private void checkCourseAndPlay(int playStyle, int position, boolean isClickScrollView) {
        int level = SPUtils.getInstance().getInt("member_level");
        Disposable disposable = CourseCheckUtil.checkCourse(this, playStyle, courseId, true, true) .compose(
                bindToLifecycle()) .subscribe(result -> onCourseCheckResult(playStyle, position, level, isClickScrollView, result));
        disposables.add(disposable);
    }

    /**
     * Result 2 opens training and logs the play, and result 1 opens the mall. For result 3, level
     * 2 opens training with the same flags as result 2 but without logging; other levels pass
     * isClickScrollView through and log. Any other result does nothing.
     */
    private void onCourseCheckResult(int playStyle, int position, int level, boolean isClickScrollView, Integer result) throws Exception {
        switch (result) {
            case 2:
                UIManager.openTrainningForResult(this, courseId, playStyle, currentLesson, position, true, true, false, 1);
                reportPlayRecord();
                break;
            case 1:
                UIManager.openMall(this);
                break;
            case 3:
                if (level == 2) {
                    UIManager.openTrainningForResult(this, courseId, playStyle, currentLesson, position, true, true, false, 1);
                } else {
                    UIManager.openTrainningForResult(this, courseId, playStyle, currentLesson, position, isClickScrollView, false, false, 1);
                    reportPlayRecord();
                }
                break;
        }
    }

    /**
     * Builds the play-log form from stored preferences and posts it on the IO thread. If the
     * account code is missing, a toast is shown but the request is still sent with a null value.
     * Both success and failure are ignored.
     */
    private void reportPlayRecord() {
        String accountCode = SPUtils.getInstance().getString("account_code");

        if (accountCode == null) {
            ToastUtil.show(this, "accountcode null");
        }

        Map<String, String> params = new HashMap<>();
        params.put("accountCode", accountCode);
        params.put("courseId", courseId);
        params.put("deviceCode", SPUtils.getInstance().getString("hardware_code"));
        params.put("memberCode", SPUtils.getInstance().getString("cur_member_code"));

        // The pattern gives a 24-hour timestamp in the device's default time zone, for example
        // year-month-day hour:minute:second.
        params.put("operDate", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(System.currentTimeMillis()));
        // Uses the string field, so the log records the mode selected on screen rather than the
        // int the caller passed on.
        params.put("playStyle", playStyle);

        MRetrofitFactory.getInstance()
                .getMainApi()
                .saveMemberCoursePlayLog_Post(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity<Object>>() {
                    @Override
                    public void accept(BaseEntity<Object> objectBaseEntity) throws Exception {
                        //上传结果不做处理
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //上传失败不做处理
                    }
                });
    }

    /**
     * 加载课程详情和视频
     */
    private void loadLessonDetail() {
        // The cache shortcut needs both modes filled. If only normalLesson is cached and focus
        // moves to interactive, a request for "2" is made and normalLesson is kept.
        if (normalLesson != null && interactLesson != null) {
            if (playStyle.equals("1")) {
                currentLesson = normalLesson;
            } else {
                currentLesson = interactLesson;
            }

            bindLessonData();

            return;
        }

        ProgressDialog.show(this);
        // Captures the mode at request time, because focus changes can rewrite playStyle before
        // the reply arrives.
        final String requestStyle = playStyle;

        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseDetailData_GET(courseId, SPUtils.getInstance().getString("cur_member_code"), playStyle, SPUtils.getInstance().getString("video_resolution")), new Consumer<BaseEntity<LessonDetailBean>>() {
            @Override
            public void accept(BaseEntity<LessonDetailBean> entity) throws Exception {
                // A non-OK status or missing data leaves the caches, currentLesson and the views
                // unchanged.
                if (entity != null && entity.getStatus() == BaseEntity.STATUS_OK) {
                    if (entity.getData() != null) {
                        LessonDetailBean lesson = entity.getData();  //课程详情数据

                        if (requestStyle.equals("1")) {
                            // The response is stored for the mode it was requested for, and
                            // shown only if that mode is still selected.
                            normalLesson = lesson;
                        } else {
                            interactLesson = lesson;
                        }

                        if (requestStyle.equals(playStyle)) {
                            currentLesson = lesson;
                            bindLessonData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Expects currentLesson to be non-null; both callers in loadLessonDetail set it just before
     * calling. It refreshes every detail view, the mode markers and the start-button text from the
     * lesson.
     */
    private void bindLessonData() {
        lessonText.setText(currentLesson.getAreaName() + " - " + currentLesson.getCatalogName());

        String coursePicUrl = currentLesson.getCoursePicUrl();
        if (coursePicUrl != null) {
            // Glide is given the application context, so the image request follows the
            // application's lifecycle rather than this activity's.
            Glide.with(MyApplication.getInstance()).load(coursePicUrl).into(headImage);
        }

        if (currentLesson.getAppTeacherDto() != null) {
            teacherNameText.setText(currentLesson.getAppTeacherDto().getTeacherName());
        }

        //互动模式入口显示与否
        if (currentLesson.getIsInteractMode() == 1) {
            interactModeLayout.setVisibility(View.VISIBLE);
        } else {
            interactModeLayout.setVisibility(View.INVISIBLE);
        }

        difficultyText.setText(getResources().getString(R.string.sport_desc_difficulty_count, currentLesson.getCourseDifficulty()));
        if (currentLesson.getDuration() != null) {
            // The duration is treated as seconds and divided with integer division, so "3599"
            // shows as "59min".
            durationText.setText(Long.parseLong(currentLesson.getDuration()) / 60 + "min");
        }

        String calorificValue = currentLesson.getCalorificValue();
        if (!TextUtils.isEmpty(calorificValue)) {
            calorieText.setText(getResources().getString(R.string.sport_desc_persontimes_count, calorificValue));
        }

        String courseName = currentLesson.getCourseName();
        if (!TextUtils.isEmpty(courseName)) classNameText.setText(courseName);

        courseDetail = currentLesson.getCourseDetail();

        // The label also serves as the collect state: onClick compares its text to choose between
        // addCollect and cancelCollect.
        collectText.setText(currentLesson.getIsCollect() == 1 ? R.string.sport_collect_cancel : R.string.sport_collect_add);

        heartIcon.setImageResource(currentLesson.getIsCollect() == 1 ? R.drawable.heart_icon_slect : R.drawable.heart_icon_unselect);

        // A null description becomes "", so the formatted introduction does not show the text
        // "null".
        if (currentLesson.getCourseDesc() == null) {
            currentLesson.setCourseDesc("");
        }
        remarkText.setText(getResources().getString(R.string.sport_desc_introduct, currentLesson.getCourseDesc()));

        // An empty or missing video list is passed to the adapter as null.
        if (currentLesson.getVideos() != null && currentLesson.getVideos().size() > 0) {
            itemAdapter.setLessonData(currentLesson, currentLesson.getVideos());
        } else {
            itemAdapter.setLessonData(currentLesson, null);
        }

        if (currentLesson != null) {
            // For a VIP course, only the interactive marker is shown, and it uses the selected VIP
            // icon only when the stored member level is 3.
            if ("0".equals(currentLesson.getIsPayView())) {  //vip 课程
                normalCornerMarker.setVisibility(View.INVISIBLE);
                interactCornerMarker.setVisibility(View.VISIBLE);

                int level = SPUtils.getInstance().getInt("member_level");

                if (level != 3) {
                    interactCornerMarker.setImageResource(R.drawable.vip_icon_unselect);
                } else {
                    interactCornerMarker.setImageResource(R.drawable.vip_icon_select);
                }

            } else {  //非vip课程

                // For a non-VIP course, both markers show the same paid or unpaid icon, taken from
                // the purchase flag.
                normalCornerMarker.setVisibility(View.VISIBLE);
                interactCornerMarker.setVisibility(View.VISIBLE);

                if ("0".equals(currentLesson.getIsPayFor())) {  //"0"：此课程未购买
                    normalCornerMarker.setImageResource(R.drawable.icon_course_unpaid);
                    interactCornerMarker.setImageResource(R.drawable.icon_course_unpaid);
                } else {  //"1"：此课程已购买
                    normalCornerMarker.setImageResource(R.drawable.icon_course_paid);
                    interactCornerMarker.setImageResource(R.drawable.icon_course_paid);
                }
            }
        }

        // The button text follows isUnpaidCourse, matching the start button's redirect to the
        // goods page for unpaid courses.
        if (isUnpaidCourse()) {
            startButton.setText(getResources().getString(R.string.sport_train_to_pay));
        } else {
            startButton.setText(getResources().getString(R.string.sport_train_all));
        }
    }

    @Override
    public void initListeners() {
        heartLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);

        // The receiver is registered with the activity context set in initView and is stopped in
        // onDestroy.
        usbReceiver = new UsbBroadcastReceiver();
        usbReceiver.startListening(context);
        usbReceiver.setCameraConnectListener(new UsbBroadcastReceiver.CameraConnectListener() {
            @Override
            public void onConnectChanged(boolean is_connected) {
                // The icon shows correct only when the event reports a connection and at least one
                // camera is counted; a disconnect always shows wrong.
                cameraIcon.setImageResource(is_connected && CameraCheckUtil.getCameraCount() > 0 ? R.drawable.correct_icon : R.drawable.wrong_icon);
            }
        });

        interactModeLayout.setOnClickListener(this);
        normalModeLayout.setOnClickListener(this);
        findViewById(R.id.ll_course_introduction).setOnClickListener(this);
        findViewById(R.id.ll_get).setOnClickListener(this);

        itemAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * Passes the tapped video's position with isClickScrollView true. An empty list returns
     * silently, unlike the start button, which shows a toast. For an unpaid course, any position
     * other than 0 goes to the goods page.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        if (currentLesson == null || currentLesson.getVideos() == null || currentLesson.getVideos().size() == 0) {
            return;
        }

        startPlay(getPlayStyle(), position, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_camera:    //摄像头设置界面
                UIManager.openCameraDebugForResult(this, 0);
                break;
            case R.id.ll_heart:   //心率带设置界面
                BandHelper.getInstance(this).stopScan();
                UIManager.openBandScan(SportActivity.this);
                break;
            case R.id.ll_course_introduction:   //课程简介
                if (!TextUtils.isEmpty(courseDetail)) {
                    UIManager.openClassIntroduce(this, courseDetail);
                }
                break;
            case R.id.ll_get:   //收藏
                // The decision relies on the label text that bindLessonData and the collect
                // callbacks keep in step with the collect state.
                if (collectText.getText().toString().equals(getResources().getString(R.string.sport_collect_cancel))) {
                    cancelCollect();  //取消收藏
                } else {
                    addCollect();  //添加收藏
                }
                break;
            case R.id.rl_mode_interaction:   //互动模式下开始
                if (currentLesson == null) {
                    return;
                }

                if (currentLesson.getVideos() == null || currentLesson.getVideos().size() == 0) {
                    ToastUtil.show(getActivity(), R.string.sport_course_empty_tip);
                    return;
                }

                // With position 0, interceptIfUnpaid never redirects here, because it only fires
                // for non-zero positions.
                if (interceptIfUnpaid(0)) {
                    return;
                }

                // Uses the current playStyle, which the focus listener set to "2" when this layout
                // gained focus; the normal-mode branch below passes 1 directly.
                startPlay(getPlayStyle(), 0, false);
                System.out.println("okhttp_______________________________________");
                break;
            case R.id.rl_mode_normal:   //普通模式下开始
                if (currentLesson == null) {
                    return;
                }

                if (currentLesson.getVideos() == null || currentLesson.getVideos().size() == 0) {
                    ToastUtil.show(getActivity(), R.string.sport_course_empty_tip);
                    return;
                }

                if (interceptIfUnpaid(0)) {
                    return;
                }

                startPlay(1, 0, false);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the USB receiver and drops the reference. The camera helper is destroyed only if
        // it was initialized, and NotInvokeException is printed, not rethrown. The band helper is
        // then released.
        super.onDestroy();

        if (usbReceiver != null) {
            usbReceiver.stopListening();
            usbReceiver = null;
        }

        try {
            if (UVCCameraHelper.getInstance().isInitialized()) {
                UVCCameraHelper.getInstance().destroy();
            }
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }

        BandHelper.getInstance(this).release();
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Success sets the label and heart back to "add" and unselected, and failure shows the
        // server message with a duration argument of 3000. API errors are ignored, so the view
        // keeps its previous state.
        CollectCourseRequest courseRequest = new CollectCourseRequest();
        courseRequest.setCourseId(courseId);
        // The stored member code is used, as in the other requests.
        courseRequest.setMemberCode(SPUtils.getInstance().getString("cur_member_code"));

        RequestManager.getInstance().removeCollectCourse(courseRequest, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity entity) throws Exception {

                System.out.println(entity.getMsg());

                collectText.setText(R.string.sport_collect_add);
                heartIcon.setImageResource(R.drawable.heart_icon_unselect);
            }

            @Override
            protected void onFailure(BaseEntity entity) throws Exception {
                super.onFailure(entity);

                ToastUtil.show(context, entity.getMsg(), 3000);
            }

            @Override
            protected void onApiError(ApiException e) throws Exception {

            }
        });
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        // Mirror of cancelCollect: success switches the label and heart to "cancel" and selected,
        // and failure shows the server message.
        CollectCourseRequest courseRequest = new CollectCourseRequest();
        courseRequest.setCourseId(courseId);
        courseRequest.setMemberCode(SPUtils.getInstance().getString("cur_member_code"));

        RequestManager.getInstance().saveCollectCourse(courseRequest, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity entity) throws Exception {

                System.out.println(entity.getMsg());

                collectText.setText(R.string.sport_collect_cancel);
                heartIcon.setImageResource(R.drawable.heart_icon_slect);
            }

            @Override
            protected void onFailure(BaseEntity entity) throws Exception {
                super.onFailure(entity);

                ToastUtil.show(context, entity.getMsg(), 3000);
            }

            @Override
            protected void onApiError(ApiException e) throws Exception {

            }
        });
    }

    /**
     * 摄像头是否可用：检测到至少一个摄像头即视为可用
     */
    private boolean isCameraReady(Context context) {

        // The context argument is not read; the result depends only on the camera count at the
        // moment of the call.
        return CameraCheckUtil.getCameraCount() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return with this request code triggers a refetch, whatever resultCode and data hold.
        // Android calls onActivityResult before onResume, so when needRefresh is also set,
        // onResume may clear the caches and this reply may then find them null and return.
        if (requestCode == REQUEST_REFRESH_LESSON) {
            ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getCourseDetailData_GET(
                    courseId,
                    SPUtils.getInstance().getString("cur_member_code"),
                    playStyle,
                    SPUtils.getInstance().getString("video_resolution")),
                    new Consumer<BaseEntity<LessonDetailBean>>() {
                        @Override
                        public void accept(BaseEntity<LessonDetailBean> entity) throws Exception {
                            // Only the calorie value is refreshed on the cached lesson for the
                            // selected mode. The other mode's cache is dropped, so switching mode
                            // refetches it. Nothing changes without data or a cached lesson.
                            LessonDetailBean lesson = entity.getData();
                            // The ternary selects the cache that belongs to the mode currently
                            // shown.
                            if (lesson == null || (playStyle.equals("1") ? normalLesson : interactLesson) == null) {
                                return;
                            }

                            if (playStyle.equals("1")) {
                                currentLesson = normalLesson;
                                normalLesson.setCalorificValue(lesson.getCalorificValue());
                                interactLesson = null;

                            } else {
                                currentLesson = interactLesson;
                                interactLesson.setCalorificValue(lesson.getCalorificValue());
                                normalLesson = null;
                            }

                            // Only the calorie label is redrawn; the other views keep the values
                            // from the last bind.
                            if (!TextUtils.isEmpty(lesson.getCalorificValue())) {
                                calorieText.setText(getResources().getString(R.string.sport_desc_persontimes_count, lesson.getCalorificValue()));
                            }
                        }
                    });
        }
    }

    @Override
    public int getPageType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sport;
    }
}
