/*
 * Android screen that plays a course's lesson videos one at a time and, in camera mode, scores the
 * user's movements against them. The videos come from the "videos" intent extra. In normal mode it
 * plays the video, counts playing time and, near the end, posts a play log and fetches a
 * completion count for the finish screen. In camera mode the chain is permissions, then heart
 * parameters when a band is connected, then the lesson config, the adjust config, camera setup,
 * and a calibration dialog whose countdown starts the video. After that, captured frames and
 * feedback or replay results go to the detection service through the main-thread handler. The
 * flags settling, settleDone, finishSettle, uploadingReplay and cacheUploaded are shared by the
 * upload and settle callbacks, and handleFinish reads them to decide between waiting, showing the
 * next-video dialog, and opening the finish screen with request code 4.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.APIRequest;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.AsyncUtil;
import com.brirerix.optimotion.tv.base.util.GsonUtils;
import com.brirerix.optimotion.tv.base.util.NetUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.classcenter.bean.AdjustConfigBean;
import com.brirerix.optimotion.tv.classcenter.bean.AnalyseBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonDetailBean;
import com.brirerix.optimotion.tv.classcenter.utils.CourseCheckUtil;
import com.brirerix.optimotion.tv.traincenter.bean.AdjustingResult;
import com.brirerix.optimotion.tv.traincenter.bean.ConnectResult;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.bean.GlobalParam;
import com.brirerix.optimotion.tv.traincenter.bean.HeartParamBean;
import com.brirerix.optimotion.tv.traincenter.bean.HintBean;
import com.brirerix.optimotion.tv.traincenter.bean.LessonConfig;
import com.brirerix.optimotion.tv.traincenter.bean.LiveBandInfo;
import com.brirerix.optimotion.tv.traincenter.bean.ReplayAnalyzeBean;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogAdjusting;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogError;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogFinish;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogPause;
import com.brirerix.optimotion.tv.traincenter.fragment.TrainningFinishFragment;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.traincenter.util.CalorieManager;
import com.brirerix.optimotion.tv.traincenter.util.CameraHelper2;
import com.brirerix.optimotion.tv.traincenter.util.EmptyConsumer;
import com.brirerix.optimotion.tv.traincenter.util.FramCheckThreadPoolUtil;
import com.brirerix.optimotion.tv.traincenter.util.ImgCaptureHandler2;
import com.brirerix.optimotion.tv.traincenter.util.PlayTimeUtil;
import com.brirerix.optimotion.tv.traincenter.util.TrainingTimeManager;
import com.brirerix.optimotion.tv.traincenter.view.ScrollHintView;
import com.brirerix.optimotion.tv.traincenter.view.ssi.SSIUtil;
import com.brirerix.optimotion.tv.user.util.FileUtil;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.CustomVideoPlayerController;
import com.brirerix.optimotion.tv.view.SimpleDialog;
import com.brirerix.optimotion.tv.view.VideoRightLayout;
import com.brirerix.optimotion.tv.view.VideoTopLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 播放页
 */
public class TrainningActivity extends BaseActivity implements BandHelper.OnBandEventListener, CameraHelper2.OnCamEventListener, ImgCaptureHandler2.OnFramCheckListener, CustomVideoPlayerController.OnPlayStateChangeListener{

    private static final String TAG = "TrainningActivity";

    /**
     * Values for playStyle, read from the "mode" extra. isTrainMode is true only for
     * PLAY_MODE_CAMERA, which turns on camera capture, calibration, feedback analysis and replay
     * upload. PLAY_MODE_NORMAL only plays the video and logs it.
     */
    public static final int PLAY_MODE_NORMAL = 1;
    public static final int PLAY_MODE_CAMERA = 2;
    /**
     * Together with isPayCourse, this limits playback to five minutes in onProgressUpdate and
     * hides the pause dialog's buttons in showPauseDialog.
     */
    private boolean isTrial;
    private boolean isPayCourse;

    /**
     * Shared instance from BandHelper.getInstance. onDestroy releases it and sets the field to
     * null, so band code after destroy would see null.
     */
    private BandHelper bandHelper;
    private CameraHelper2 cameraHelper;
    /**
     * Serves the detection calls (connect, calibrate, feedback, replay, settle, release). mainApi
     * serves logs and configuration.
     */
    private APIRequest secondaryApi;
    /**
     * cleanupSession sets this to null, and handleFrame and sendFrameAsync return early when it is
     * null, so its null state also marks the end of the detection session.
     */
    private APIRequest mainApi;
    /**
     * Defaults to true. When false, a natural end with another video left shows the next-video
     * dialog, and loadVideo counts normal-mode plays with addPlayCount.
     */
    private boolean singlePlay;
    private DialogPause pauseDialog;
    private LessonDetailBean lessonDetail;
    /**
     * Stays null when the intent has no "videos" extra, and then loadVideo is not called from
     * initData. videoIndex points into this list.
     */
    private List<LessonDetailBean.Videos> videos;

    /**
     * settling is true while the play-log or settle request is in flight. settleDone becomes true
     * once that request returns, whether it succeeded or failed. handleFinish reads both while
     * finishSettle is still null.
     */
    private boolean settling;
    private boolean settleDone;
    private HeartParamBean heartParam;
    private VideoRightLayout rightLayout;
    private ImgCaptureHandler2 imgCaptureHandler;
    /**
     * Set only when a feedback analysis returned a score. settleScore toasts settle errors only if
     * it is true.
     */
    private boolean hasFeedbackResult;
    private DialogAdjusting adjustingDialog;
    /**
     * Built from the status and message of a non-OK settle response. handleFinish toasts it just
     * before finishing.
     */
    private String settleErrorMsg;
    private DialogFinish finishDialog;
    private DialogError errorDialog;
    private NiceVideoPlayer4 videoPlayer;
    private CustomVideoPlayerController playerController;
    private VideoTopLayout topLayout;
    private TrainingTimeManager trainingTimeManager;
    private CalorieManager calorieManager;
    private ExecutorService executor;
    /**
     * Result handed to the finish screen. It stays null until settleScore (camera mode) or
     * fetchCompleteNum (normal mode) succeeds, and resetFlags sets it back to null for the next
     * video.
     */
    private FinishSettleBean finishSettle;

    private String accountCode;
    private int videoIndex = 0;
    private int playStyle;
    /**
     * Current video's length in milliseconds, parsed by loadVideo. Used for the ten-second
     * near-end check and for placing hint images.
     */
    private int videoDurationMs;
    /**
     * End time, in milliseconds, of the last feedback unit in the last detection block.
     * settleScore divides trained time by it.
     */
    private int totalDurationMs;
    /**
     * Last state reported by the player. finishTraining forces STATE_COMPLETED so that upload
     * callbacks treat a user exit like the end of the video.
     */
    private int playState;
    /**
     * Set from handler messages posted by the capture handler. reportPendingFeedback and
     * sendFrameAsync read them to name the current units.
     */
    private LessonConfig.FeedbacksBean currentFeedback;
    private LessonConfig.ReplaysBean currentReplay;
    /**
     * uploadingReplay is true from the start of replay filtering until the combined upload ends.
     * nearEnd makes the normal-mode play log upload once. cacheUploaded records a successful
     * replay upload.
     */
    private boolean uploadingReplay;
    private boolean nearEnd;
    private boolean cacheUploaded;
    private CommonTextView trafficText;
    private ScrollHintView scrollHintView;
    private String memberCode;
    private String currentUrl;
    private String videoId;
    private String playingUrl;
    /**
     * Person id returned by each calibration result. It is sent with every frame and analysis
     * request and cleared by cleanupSession.
     */
    private String humanId;
    private LessonConfig.DetectRedisBean detectRedis;
    private String courseId;
    /**
     * Makes the trial-end dialog appear only once per screen.
     */
    private boolean trialEndShown = false;
    private NetworkChangeReceiver networkReceiver;

    private static final int ANALYZE_IDLE = 0;
    private static final int ANALYZE_PENDING = 1;
    private static final int ANALYZE_READY = 2;
    private static final int ANALYZE_ERROR = 3;

    /**
     * Connection state for the detection service. The first frame moves IDLE to PENDING, the
     * connect result moves it to READY or ERROR, and only the retry button or showAdjustingDialog
     * moves it back to IDLE. It is written from request callbacks and read in the synchronized
     * handleFrame.
     */
    private volatile int analyzeState = ANALYZE_IDLE;
    /**
     * Set when the screen stops or returns from the band or camera screen. It makes playback
     * resume at its position instead of restarting, and makes resumePlay reattach the side
     * preview.
     */
    private boolean needResume;
    /**
     * -1 means no run of failed calibration results. Otherwise it holds the wall-clock time of the
     * first failure in the run, which checkAdjustTimeout compares with idleTimeout.
     */
    private long adjustStartTime = -1;
    /**
     * 30000 ms by default. applyAdjustConfig replaces it with the server's idleTimeout when that
     * request succeeds.
     */
    private long idleTimeout = 30 * 1000;

    private static final int ADJUST_MODE_DIALOG = 0;
    private static final int ADJUST_MODE_SKIP = 1;

    /**
     * DIALOG is the first calibration of a video, where a timeout ends the training. SKIP is
     * recalibration on resume, where a timeout falls back to the pause dialog.
     */
    private int adjustMode = ADJUST_MODE_DIALOG;
    private int memberLevel;
    /**
     * True only in camera mode while the player reports STATE_PLAYING. onFrameCaptured drops
     * frames while it is false.
     */
    private boolean isPlaying;

    @Override
    public boolean isSupportFullscreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trainning_center;
    }

    /**
     * Reads the intent and preference values and binds the views before initContent uses them. Any
     * missing identity finishes the screen early, which leaves playerController null, and
     * onDestroy checks for that.
     */
    @Override
    public void initData() {
        isTrial = getIntent().getBooleanExtra("isTrial", false);
        isPayCourse = getIntent().getBooleanExtra("isPayCourse", false);
        courseId = getIntent().getStringExtra("courseId");
        // singlePlay defaults to true and the video index to 0, so a bare intent plays one video
        // from the start.
        singlePlay = getIntent().getBooleanExtra("isSingle", true);
        videoIndex = getIntent().getIntExtra("position", 0);
        playStyle = getIntent().getIntExtra("mode", PLAY_MODE_NORMAL);
        memberCode = SPUtils.getInstance().getString("cur_member_code");
        memberLevel = SPUtils.getInstance().getInt("member_level");
        accountCode = SPUtils.getInstance().getString("account_code");

        // Returns before any view is bound, so nothing in this method after this point may be
        // assumed set when the screen finishes here.
        if (accountCode == null) {
            ToastUtil.show(this, R.string.trainning_account_empty_tip);
            finish();
            return;
        }

        videoPlayer = (NiceVideoPlayer4) findViewById(R.id.nice_video_player);
        topLayout = (VideoTopLayout) findViewById(R.id.layout_top);
        rightLayout = (VideoRightLayout) findViewById(R.id.layout_right);
        trafficText = (CommonTextView) findViewById(R.id.tv_net_traffic);

        bandHelper = BandHelper.getInstance(this);
        // Drops any heart-rate manager left in the shared instance. fetchHeartParam installs a new
        // one for this session.
        bandHelper.clearHeartRateManager();
        topLayout.setWatchEnabled(bandHelper.isConnected());

        if (TextUtils.isEmpty(memberCode)) {
            ToastUtil.show(this, R.string.trainning_memcode_loss_tip);
            finish();
            return;
        }

        // The same extra is read twice, once for the null check and once for the cast.
        // lessonDetail is then also used by settleAndExit and the trial pay button.
        if (getIntent().getSerializableExtra("videos") != null) {
            lessonDetail = (LessonDetailBean) getIntent().getSerializableExtra("videos");
            videos = lessonDetail.getVideos();
        }
        PlayTimeUtil.getInstance().reset();

        if (videos != null) {
            loadVideo(videoIndex);
        }

        // Builds the pause dialog without reporting feedback and hides it at once, so later calls
        // only show the existing instance.
        showPauseDialog(false);
        pauseDialog.dismiss();//创建不显示

        // The time and calorie managers are created after loadVideo, so nothing in loadVideo may
        // touch them.
        trainingTimeManager = new TrainingTimeManager();
        calorieManager = new CalorieManager();

        // Removes an ssi.json left in the cache directory by an earlier session before new replay
        // data is cached.
        clearSsiCache();
    }

    /**
     * Media keys drive the pause dialog. The event is still passed to super, so default key
     * handling runs after each case. Key code 185 is handled like play/pause.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY://126
                onPlayKey();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE://127
                onPauseKey();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE://85
            case 185:
                //确保暂停和播放都可响应
                onMediaKey();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resumes only from the pause dialog, so a play key during playback does nothing.
     */
    private void onPlayKey() {
        if (pauseDialog != null && pauseDialog.isShowing()) {
            resumePlay();
        }
    }

    /**
     * Pauses only while playing or buffering while playing. The true argument reports any
     * unfinished feedback unit in camera mode.
     */
    private void onPauseKey() {
        if (playState == NiceVideoPlayer4.STATE_PLAYING || playState == NiceVideoPlayer4.STATE_BUFFERING_PLAYING) {
            videoPlayer.pause();
            showPauseDialog(true);
        }
    }

    /**
     * Chooses between the two actions by whether the pause dialog is visible, so one key both
     * pauses and resumes.
     */
    private void onMediaKey() {
        if (pauseDialog != null && pauseDialog.isShowing()) {
            onPlayKey();
        } else {
            onPauseKey();
        }
    }

    /**
     * Shared pool used by sendFrameAsync and uploadRecord. It must exist before either runs, which
     * initContent ensures by calling this first.
     */
    private void initThreadPool() {
        executor = FramCheckThreadPoolUtil.getPool();
    }

    /**
     * Switches all per-video fields to the video at index. It checks the duration, URL and id,
     * finishing the screen on any gap, then counts the play. It does not touch the player;
     * restartVideo or initContent apply the new URL.
     */
    private void loadVideo(int index) {
        videoIndex = index;
        LessonDetailBean.Videos curVideo = videos.get(getVideoIndex());
        // Without a duration string parseTime would have nothing to parse, so the screen shows the
        // identifying values in a toast and closes.
        if (TextUtils.isEmpty(curVideo.getDuration())) {
            String s = "postion = " + index + ",courseId = " + courseId + ",videoId = " +
                    curVideo.getVideoId() + ",duration = " + curVideo.getDuration();
            showToast(s);
            finish();
            return;
        }
        // For example, "00:05:30" gives 330000 ms.
        videoDurationMs = parseTime(curVideo.getDuration());
        String newUrl = curVideo.getVideoFileUrl();
        // A different non-empty URL resets playCount, so the first STATE_PLAYING of each new video
        // sends one consumption request. Replaying the same URL keeps the count and sends none.
        if (!TextUtils.isEmpty(newUrl) && !newUrl.equals(currentUrl)) {
            playCount = 0;
        }
        currentUrl = newUrl;
        playingUrl = currentUrl;
        videoId = curVideo.getVideoId();
        if (currentUrl == null) {
            ToastUtil.show(this, "mVideoUrl null");
            finish();
            return;
        }
        if (videoId == null) {
            ToastUtil.show(this, "videoId null");
            finish();
            return;
        }
        // Camera mode counts today's plays. Normal mode counts plays only for multi-video
        // sessions.
        if (isTrainMode()) {
            PlayTimeUtil.getInstance().addTodayPlayCount();
        } else if (!singlePlay){
            PlayTimeUtil.getInstance().addPlayCount();
        }
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    /**
     * The receiver is kept in a field so releaseTrainingResources can unregister it. This method
     * runs on every initContent call.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Points the player at currentUrl from the start, not the last saved position. The controller
     * is built once and reused when initContent runs again for another video, while the mode and
     * listeners are set again on each call.
     */
    private void initPlayer() {
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(currentUrl, null);
        videoPlayer.continueFromLastPosition(false);
        if (playerController == null) {
            playerController = new CustomVideoPlayerController(this);
            videoPlayer.setController(playerController, true);
        }
        // Glide loads playingUrl, the same URL as the video, into the controller's image view.
        Glide.with(this)
                .load(playingUrl)
                .into(playerController.imageView());

        playerController.setMode(playStyle);
        playerController.setOnPlayStateChangeListener(this);
        // A remote-control key on the controller pauses through the pause dialog and reports
        // unfinished feedback.
        playerController.setOnRemoconListener(new CustomVideoPlayerController.OnRemoconListener() {
            @Override
            public void onRemoconKey() {
                showPauseDialog(true);
            }
        });
    }

    /**
     * Reports a feedback unit that was interrupted before it settled. The capture handler is first
     * given the current player position. Replay recording stops, and resetDetect receives the
     * unit, its block, its replay ids and the person id. It is called on pause, on long buffering
     * and before the error dialog.
     */
    private void reportPendingFeedback() {
        if (imgCaptureHandler != null) {
            imgCaptureHandler.setPosition(videoPlayer.getCurrentPosition());
        }
        // currentFeedback is set only through capture-handler messages, which exist only in camera
        // mode, so cameraHelper is set whenever this branch runs.
        if (currentFeedback != null && !currentFeedback.isSettled) {
            if (cameraHelper.isRecordingVideo()) {
                cameraHelper.stopRecording();
            }
            Map<String, String> map = new HashMap<>();
            map.put("blockMode", "1");
            map.put("blockSortNo", currentFeedback.blockSortNo);
            map.put("feedbackUnitId", currentFeedback.unitId);
            map.put("humanId", humanId);
            map.put("memberCode", memberCode);
            map.put("videoId", videoId);
            map.put("replayUnitIds", currentFeedback.replayIds);
            ReqUtil.request(this, secondaryApi.resetDetect_Post(map), null);
        }
    }

    /**
     * Handler created on the main thread. The capture handler posts messages to it, so each case
     * runs on the UI thread. onDestroy removes queued messages and sets the field to null.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Selected messages only remember the current unit. Settled messages send the unit
                // for analysis. Replay update and end start and stop recording of the named clip.
                case ImgCaptureHandler2.MSG_FEEDBACK_SELECTED:
                    currentFeedback = (LessonConfig.FeedbacksBean) msg.obj;
                    break;
                case ImgCaptureHandler2.MSG_REPLAY_SELECTED:
                    currentReplay = (LessonConfig.ReplaysBean) msg.obj;
                    break;
                case ImgCaptureHandler2.MSG_FEEDBACK_SETTLED:
                    submitFeedback((LessonConfig.FeedbacksBean) msg.obj);
                    break;
                case ImgCaptureHandler2.MSG_REPLAY_SETTLED:
                    submitReplay((LessonConfig.ReplaysBean) msg.obj);
                    break;
                case ImgCaptureHandler2.MSG_FRAME:
                    handleFrame((CameraHelper2.FramInfo) msg.obj);
                    break;
                case ImgCaptureHandler2.MSG_BLOCK_CHECKING:
                    rightLayout.showOpenEye();
                    break;
                case ImgCaptureHandler2.MSG_FEEDBACK_DISCARDED:
                    rightLayout.showCloseEye(true);
                    break;
                case ImgCaptureHandler2.MSG_REPLAY_UPDATE:
                    cameraHelper.startRecording((String) msg.obj);
                    break;
                case ImgCaptureHandler2.MSG_REPLAY_END:
                    cameraHelper.stopRecording();
                    break;
            }
        }
    };

    /**
     * Starts playback for the current video. It runs for the first video and again through
     * playNewVideo for every camera-mode video change, so each step here must be safe to repeat.
     * The network receiver registered here is unregistered by releaseTrainingResources before each
     * repeat.
     */
    @Override
    public void initContent() {
        initThreadPool();
        mainApi = MRetrofitFactory.getInstance().getMainApi();
        secondaryApi = MRetrofitFactory.getInstance().getSecondaryApi();
        initPlayer();
        registerNetworkReceiver();

        if (isTrainMode()) {
            rightLayout.setVisibility(View.VISIBLE);
            // RxPermissions emits true only when every permission is granted. When storage is
            // refused but the camera is allowed, the session still goes on.
            disposables.add(new RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                checkAndStart();
                            } else {
                                if (ActivityCompat.checkSelfPermission(getContextSelf(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                    ToastUtil.show(getContextSelf(), R.string.trainning_not_permission_tip);
                                    finish();
                                } else {
                                    checkAndStart();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    }));
        } else {
            // Normal mode has no camera or config step. It waits for heart parameters only when a
            // band is connected and none are loaded yet, otherwise it starts the video at once.
            topLayout.hideCamera();
            if (bandHelper.isConnected() && heartParam == null) {
                fetchHeartParam();
            } else {
                videoPlayer.start();
            }
            // The hint strip is hidden and dropped so that every later null check skips it in this
            // mode.
            if (scrollHintView != null) {
                scrollHintView.setVisibility(View.GONE);
                scrollHintView = null;
            }
        }

    }

    /**
     * Loads heart parameters first when a band is connected. fetchHeartParam then continues with
     * fetchLessonConfig itself, so the config is requested exactly once per path.
     */
    private void checkAndStart() {
        if (bandHelper.isConnected() && heartParam == null) {
            fetchHeartParam();
        } else {
            fetchLessonConfig();
        }
    }

    /**
     * Shows a progress dialog, then fills in the member's sex from preferences and sets up
     * heart-rate tracking and the calorie manager. It then continues with the lesson config in
     * camera mode or starts the video in normal mode.
     */
    private void fetchHeartParam() {
        ProgressDialog.show(this);
        ReqUtil.request(this, mainApi.queryHeartCompany_GET(), new Consumer<BaseEntity<HeartParamBean>>() {
            @Override
            public void accept(BaseEntity<HeartParamBean> entity) throws Exception {
                heartParam = entity.getData();
                heartParam.sex = SPUtils.getInstance().getInt("cur_member_sex");
                bandHelper.initHeartRateManager(heartParam);
                bandHelper.markStartTime();
                calorieManager.setBandHelper(bandHelper);
                if (isTrainMode()) {
                    fetchLessonConfig();//有心率再去加载配置
                } else {
                    videoPlayer.start();
                }
            }
        });
    }

    /**
     * Request code 1 comes from the band scan screen, 3 from the camera debug screen and 4 from
     * the finish screen, all opened by this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1://手环
                if (pauseDialog != null) pauseDialog.dismiss();
                // A successful band scan marks the band entry in the error dialog and enables the
                // watch icon.
                if (resultCode == RESULT_OK) {
                    errorDialog.setErrorStatus(DialogError.ErrorType.BAND);
                    topLayout.setWatchEnabled(true);
                }
                // needResume makes the next resume continue at the current position. The side
                // preview is removed so that resumePlay can attach it again.
                needResume = true;
                if (isTrainMode()) {
                    cameraHelper.removePreviewSurface(rightLayout.getSurfaceView());
                }
                break;
            case 3://摄像头
                if (pauseDialog != null) pauseDialog.dismiss();
                // The camera entry is updated when the debug screen returns anything other than
                // RESULT_OK.
                if (resultCode != RESULT_OK) {
                    errorDialog.setErrorStatus(DialogError.ErrorType.CAM);
                    topLayout.setCameraEnabled(true);
                }
                needResume = true;
                if (isTrainMode()) {
                    cameraHelper.removePreviewSurface(rightLayout.getSurfaceView());
                }
                break;
            case 4://完成页
                if (scrollHintView != null) {
                    scrollHintView.reset();
                }
                switch (resultCode) {
                    case TrainningFinishFragment.RESULT_CODE_CONTINUE://下一集
                        // The calorie totals are flushed before moving on so that the next video
                        // counts from the current values.
                        calorieManager.flushCalorie();
                        if (bandHelper != null) bandHelper.flushCalorie();
                        if (finishDialog != null) finishDialog.dismiss();
                        checkNextSection();
                        break;
                    case TrainningFinishFragment.RESULT_CODE_REPLAY://重新播放
                        // Replay reattaches the band listener, shows the calorie total, clears the
                        // finish flags and reloads the same index. Camera mode reruns the whole
                        // config and calibration chain, while normal mode only restarts the
                        // player.
                        bandHelper.setOnBandEventListener(this);
                        updateCalorie();
                        resetFlags();
                        if (finishDialog != null) finishDialog.dismiss();
                        if (isTrainMode()) {
                            playNewVideo(getVideoIndex());
                        } else {
                            restartVideo(getVideoIndex());
                        }
                        break;
                    case TrainningFinishFragment.RESULT_CODE_EXIT://退出
                        if (finishDialog != null) finishDialog.dismiss();
                        finish();
                        break;
                    default://正常结束
                        if (finishDialog != null) finishDialog.dismiss();
                        // When the finish screen returns no recognised code, the next-video dialog
                        // is offered if a video remains, otherwise the screen closes.
                        if (hasNextVideo()) {
                            showNextFinishDialog();
                        } else {
                            finish();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Posts generateUserData for this member and video. The map step runs applyLessonConfig on the
     * io thread before the result reaches the main thread, so applyLessonConfig sets view
     * visibility through runOnUiThread. A success continues with fetchAdjustConfig, and a failed
     * response or error opens the retry dialog, which calls this method again.
     */
    private void fetchLessonConfig() {
        ProgressDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("memberCode", memberCode);
        map.put("videoId", videoId);
        disposables.add(secondaryApi.generateUserData_Post(map)
                .map(new Function<BaseEntity<LessonConfig>, BaseEntity<LessonConfig>>() {
                    @Override
                    public BaseEntity<LessonConfig> apply(BaseEntity<LessonConfig> entity) throws Exception {
                        applyLessonConfig(entity.getData());
                        return entity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity<LessonConfig>>() {
                    @Override
                    public void accept(BaseEntity<LessonConfig> entity) throws Exception {
                        Log.d("ok", "获取配置成功");
                        if (entity.isSuccess()) {
                            detectRedis = entity.getData().detectRedis;
                            fetchAdjustConfig();
                        } else {
                            showConfigError();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showConfigError();
                    }
                }));
    }

    /**
     * Prepares the detection config in place. Breakpoint times become milliseconds, feedback and
     * replay times go from seconds to milliseconds, and each unit is tagged with its block. The
     * hint strip and totalDurationMs are then derived from the result. Runs off the main thread.
     */
    private void applyLessonConfig(LessonConfig data) {
        GlobalParam globalParam = GsonUtils.fromJson(data.globalParam, GlobalParam.class);
        rightLayout.setGlobalParam(globalParam);
        topLayout.setGlobalParam(globalParam);

        LessonConfig.DetectRedisBean detectRedis = data.detectRedis;
        Map<String, String> tipImgs = detectRedis == null ? null : detectRedis.tipImgs;
        List<LessonConfig.DetectBlockRedissBean> detectBlockRediss = detectRedis.detectBlockRediss;
        for (LessonConfig.DetectBlockRedissBean bean : detectBlockRediss) {
            bean.breakPoint.startTimeD = parseTime(bean.breakPoint.startTime);
            bean.breakPoint.endTimeD = parseTime(bean.breakPoint.endTime);
            List<LessonConfig.FeedbacksBean> feedbacks = bean.feedbacks;
            // Each block overwrites the animation duration, so the value from the last block is
            // the one kept.
            rightLayout.setAnimduration(bean.breakPoint.duration / 2);
            for (LessonConfig.FeedbacksBean f : feedbacks) {
                f.startTime = f.startTime * 1000;
                f.endTime = f.endTime * 1000;
                f.blockSortNo = bean.sortNo;
            }
            List<LessonConfig.ReplaysBean> replays = bean.replays;
            for (LessonConfig.ReplaysBean r : replays) {
                r.startTime = r.startTime * 1000;
                r.endTime = r.endTime * 1000;
                r.blockSortNo = bean.sortNo;
                r.blockId = bean.blockId;
            }
        }
        // Builds each feedback's comma-separated list of overlapping replay ids. For feedback
        // 10000–20000 with replays A 0–15000 and B 15000–30000, A matches the start-inside test
        // and B the end-inside test, giving "A,B". A replay that fully contains the feedback is
        // appended without a comma and stops the scan.
        for (LessonConfig.DetectBlockRedissBean bean : detectBlockRediss) {
            for (LessonConfig.FeedbacksBean feedback : bean.feedbacks) {
                List<LessonConfig.ReplaysBean> replays1 = bean.replays;
                StringBuilder builder = new StringBuilder();
                for (LessonConfig.ReplaysBean r : replays1) {
                    if (feedback.startTime >= r.startTime && feedback.endTime <= r.endTime) {
                        builder.append(r.unitId);
                        break;
                    }
                    if (feedback.startTime > r.startTime && feedback.startTime < r.endTime) {
                        builder.append(r.unitId).append(",");
                        continue;
                    }
                    if (feedback.endTime > r.startTime && feedback.endTime < r.endTime) {
                        builder.append(r.unitId).append(",");
                    }
                }
                feedback.replayIds = builder.toString();
                // A trailing comma is left when the last matching replay only overlapped, so it is
                // trimmed here.
                if (feedback.replayIds.endsWith(",")) {
                    feedback.replayIds = feedback.replayIds.substring(0, feedback.replayIds.length() - 1);
                }
                Log.d("kk", "feedback&replay " + feedback.unitId + "  " + feedback.replayIds);
            }
        }
        if (scrollHintView != null) {
            List<HintBean> list = new ArrayList<>();
            if (tipImgs != null && tipImgs.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollHintView.setVisibility(View.VISIBLE);
                    }
                });
                scrollHintView.setInterval(detectBlockRediss.get(0).breakPoint.tipsInterval);
                scrollHintView.setDuration(videoDurationMs);
                for (Map.Entry<String, String> entry : tipImgs.entrySet()) {
                    // A hint's x position is its time divided by the video length, times the strip
                    // distance. For a tip at "00:01:00" (60000 ms) in a 600000 ms video with
                    // distance 1000, the position is 100.
                    list.add(new HintBean(entry.getKey(), entry.getValue(), (int) ((TrainningActivity.parseTime(entry.getKey()) + 0.0f) / (videoDurationMs + 0.0f) * scrollHintView.getDistance())));
                }
                // Hints are sorted by position because map entries come in no guaranteed order.
                Collections.sort(list, new Comparator<HintBean>() {
                    @Override
                    public int compare(HintBean o1, HintBean o2) {
                        return o1.position- o2.position;
                    }
                });
                scrollHintView.setDatas(list);
                scrollHintView.setPlayer(videoPlayer);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollHintView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
        // Uses the last feedback of the last block, already converted to milliseconds. For
        // example, an endTime of 1200 s gives 1200000.
        if (detectBlockRediss.size() > 0) {
            List<LessonConfig.FeedbacksBean> feedbacks = detectBlockRediss.get(detectBlockRediss.size() - 1).feedbacks;
            if (feedbacks != null && feedbacks.size() > 0) {
                totalDurationMs = (int) feedbacks.get(feedbacks.size() - 1).endTime;
            }
        }
    }

    /**
     * Whether the idle-timeout request succeeds or fails, startAfterConfig runs, so calibration
     * never waits on this value.
     */
    private void fetchAdjustConfig() {
        disposables.add(MRetrofitFactory.getInstance().getMainApi().getAdjustConfigParam_GET()
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(new Consumer<BaseEntity>() {
                    @Override
                    public void accept(BaseEntity baseEntity) throws Exception {
                        applyAdjustConfig(baseEntity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        startAfterConfig();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Camera setup and calibration start when the config request completes.
                        // An error also starts them, keeping the default idle timeout.
                        startAfterConfig();
                    }
                }));
    }

    /**
     * Only a successful response with data changes idleTimeout. Otherwise the 30-second default
     * stays.
     */
    private void applyAdjustConfig(BaseEntity baseEntity) throws Exception {
        if (baseEntity.isSuccess() && baseEntity.getData() != null) {
            AdjustConfigBean adjustConfigBean = (AdjustConfigBean) baseEntity.getData();
            idleTimeout = adjustConfigBean.idleTimeout;
        }
    }

    /**
     * The camera and capture handler must exist before the adjusting dialog is shown, because its
     * show listener calls cameraHelper directly.
     */
    private void startAfterConfig() throws Exception {
        initCaptureAndCamera();
        initAdjustingDialog();
        reportDevice();
    }

    /**
     * The dialog cannot be cancelled, so the user must either retry the lesson config or leave the
     * screen.
     */
    private void showConfigError() {
        if (isFinishing() || isDestroyed()) return;
        ProgressDialog.dismiss();
        SimpleDialog dialog = new SimpleDialog(getContextSelf(), getResources().getString(R.string.trainning_config_fetch_explain));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchLessonConfig();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The capture handler gets the main handler, the detection config and the player. It reports
     * frames to onFrameCaptured and unit events to the handler. CameraHelper2 feeds it camera data
     * and reports device events to notifyEvent.
     */
    private void initCaptureAndCamera() {
        imgCaptureHandler = new ImgCaptureHandler2(this, handler, detectRedis, videoPlayer);
        imgCaptureHandler.setOnFramCheckListener(this);
        cameraHelper = new CameraHelper2(this, imgCaptureHandler);
        cameraHelper.setPlayer(videoPlayer);
        cameraHelper.setOnCamEventListener(this);
        topLayout.setCameraEnabled(cameraHelper.isCameraReady());
    }

    /**
     * Logs that this account, device and member used the camera. Any response is ignored.
     */
    private void reportDevice() {
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi()
                .saveCameraUseLog_Post(ReqUtil.of("accountCode", SPUtils.getInstance().getString("account_code"))
                .put("deviceCode", SPUtils.getInstance().getString("hardware_code"))
                .put("memberCode", memberCode)
                .build()), null);
    }

    /**
     * The dialog instance is reused, but its listeners are set again on every call. Back ends the
     * training. When the countdown finishes, playback starts or resumes, and frame checking and
     * recording for calibration stop.
     */
    private void initAdjustingDialog() {
        if (adjustingDialog == null) {
            adjustingDialog = new DialogAdjusting(this);
        }
        adjustingDialog.setBackActionListener(new DialogAdjusting.BackActionListener() {
            @Override
            public void onBack() {
                finishTraining();
            }
        });
        adjustingDialog.setOnCountDonwFinishListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adjustingDialog.resetCountDown();
                // A paused player resumes at its position after a stop, or restarts otherwise. A
                // player that is not paused (first start or after completion) is started.
                if (videoPlayer.isPaused()) {
                    if (needResume) {
                        videoPlayer.resume();
                    } else {
                        videoPlayer.restart();
                    }
                } else {
                    videoPlayer.start();//播放完毕重新播放
                }
                if (imgCaptureHandler != null) {
                    imgCaptureHandler.setCheckEnabled(false);
                }
                if (cameraHelper != null) {
                    cameraHelper.setRecording(false);
                }
            }
        });
        showAdjustingDialog(true);
    }

    /**
     * playNewVideo calls this after initContent so the band helper reports to this screen and
     * feeds this session's time manager.
     */
    @Override
    public void onResumeInit() {
        bandHelper.setOnBandEventListener(this);
        bandHelper.setTrainingTimeManager(trainingTimeManager);
    }

    /**
     * Leaving the screen during playback pauses it behind the pause dialog and marks it for
     * resume. In camera mode the side preview is detached, and resumePlay reattaches it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playState != NiceVideoPlayer4.STATE_COMPLETED) {//播放完毕切走不做处理
            needResume = true;
            videoPlayer.pause();
            showPauseDialog(true);
            if (isTrainMode()) {
                if (cameraHelper != null) {
                    cameraHelper.removePreviewSurface(rightLayout.getSurfaceView());
                }
            }
        }
    }

    /**
     * Clears the event listener first, so no camera event reaches notifyEvent once teardown
     * starts. Then recording stops, the side preview is removed and the helper is released. The
     * field is kept, so later calls run these steps again.
     */
    private void detachCamera() {
        if (cameraHelper != null) {
            cameraHelper.setOnCamEventListener(null);
            cameraHelper.stopRecording();
            if (rightLayout != null) {
                cameraHelper.removePreviewSurface(rightLayout.getSurfaceView());
            }
            cameraHelper.release();
        }
    }

    /**
     * detachCamera and releaseTrainingResources must run while bandHelper is still set, because
     * releaseTrainingResources dereferences it.
     */
    @Override
    protected void onDestroy() {
        // initData finished the screen before initContent ran, so nothing was started.
        if (playerController == null) {
            super.onDestroy();
            return;
        }
        detachCamera();
        releaseTrainingResources();
        if (isTrainMode()) {
            // The detection session exists only in camera mode, so only then is it released on the
            // server.
            cleanupSession();
        }
        // The band listener is cleared before release so that no band event reaches this screen
        // during teardown.
        if (bandHelper != null) {
            //停止连接
            bandHelper.setOnBandEventListener(null);
            bandHelper.release();
            //停止心率计算
            bandHelper.pauseHeartRate();
            bandHelper.clearHeartRateManager();
            bandHelper = null;
        }
        if (calorieManager != null) {
            calorieManager.setBandHelper(null);
            calorieManager = null;
        }

        // Removing queued messages keeps capture-handler messages from running after the screen is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Each dialog's listeners are cleared before its reference is dropped, so no callback
        // keeps reaching this screen after destroy.
        if (pauseDialog != null) {
            pauseDialog.dismiss();
            pauseDialog.setClickListener((View.OnClickListener) null);
            pauseDialog.setBackActionListener((DialogPause.BackActionListener) null);
            pauseDialog = null;
        }

        if (adjustingDialog != null) {
            adjustingDialog.setBackActionListener(null);
            adjustingDialog.setOnShowListener(null);
            adjustingDialog.setOnCountDonwFinishListener(null);
            adjustingDialog.release();
            adjustingDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.setBackActionListener((DialogPause.BackActionListener) null);
            errorDialog = null;
        }

        if (finishDialog != null) {
            finishDialog.setActionListener(null);
            finishDialog.setOnButtonClickListener(null);
            finishDialog = null;
        }

        playerController.setOnRemoconListener(null);
        videoPlayer.release();

        if (scrollHintView != null) {
            scrollHintView.release();
            scrollHintView = null;
        }
        super.onDestroy();
    }

    /**
     * Tells the server to release detection for this member and ignores the result. Setting
     * mainApi to null stops handleFrame and sendFrameAsync from sending anything more. humanId is
     * cleared so a later calibration starts fresh.
     */
    private void cleanupSession() {
        disposables.add(secondaryApi.releaseDetect_Post(memberCode)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyConsumer(), new EmptyConsumer()));
        mainApi = null;
        humanId = null;
    }

    /**
     * Stops capture, dismisses the calibration dialog, uploads the exercise record while heart
     * rate is active, unregisters the network receiver and releases the player. Callers reach this
     * from several exit paths, so fields are set to null where a second call must skip them.
     */
    private void releaseTrainingResources() {
        // The capture handler is released only while isInterrupted reports false. The reference is
        // then dropped.
        if (imgCaptureHandler != null && !imgCaptureHandler.isInterrupted()) {
            imgCaptureHandler.setOnFramCheckListener(null);
            imgCaptureHandler.release();
            imgCaptureHandler = null;
        }
        if (adjustingDialog != null) {
            adjustingDialog.setOnShowListener(null);
            adjustingDialog.dismiss();
        }
        if (bandHelper.isHeartRateActive()) {
            bandHelper.markStopTime();
            bandHelper.uploadExerciseRecord(memberCode);
        }
        bandHelper.release();
        // Unregistering and setting the field to null lets initContent register a new receiver for
        // the next video without a duplicate.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        videoPlayer.release();
    }

    /**
     * Live heart data updates the top bar. A disconnect or scan timeout shows a five-second toast.
     * A reconnect enables the watch icon while heart rate is active and marks the band entry in
     * the error dialog.
     */
    @Override
    public void onBandEvent(int code, Object data) {
        switch (code) {
            case BandHelper.heartPointLogEvent:
                LiveBandInfo info = (LiveBandInfo) data;
                topLayout.setTopInfo(info);
                break;
            case BandHelper.disconnectedEvent:
            case BandHelper.scanTimeoutEvent:
                ToastUtil.show(this, getResources().getString(R.string.trainning_band_error_desc), 5000);
                break;
            case BandHelper.connectedEvent:
                if (bandHelper.isHeartRateActive()) {
                    topLayout.setWatchEnabled(true);
                }
                if (errorDialog != null) {
                    errorDialog.setErrorStatus(DialogError.ErrorType.BAND);
                }
                break;
        }
    }

    /**
     * Called with the play position in milliseconds. It enforces the five-minute trial (300000
     * ms), adds the position to training time, and in normal mode uploads the play log once when
     * fewer than ten seconds remain.
     */
    @Override
    public void onProgressUpdate(long position) {
        // 试看付费课程满5分钟后结束
        if (isTrial && isPayCourse && position >= 1000 * 60 * 5) {
            // After the trial dialog has appeared, every later tick returns here, so training time
            // is no longer tracked.
            if (trialEndShown) {
                return;
            }
            trialEndShown = true;
            onPauseKey();
            SimpleDialog dialog = new SimpleDialog(this, getResources().getString(R.string.trainning_pay_course_trial_end));
            dialog.setCancelButton(getResources().getString(R.string.trainning_pay_course_to_exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTrialExitClick(v);
                }
            })
                    .setConfirmButton(getResources().getString(R.string.trainning_pay_course_to_pay), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTrialPayClick(v);
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onTrialCancel(dialog);
                }
            });
            // The dialog offers exit and pay. Exit or cancel closes the screen, and pay opens the
            // goods page for the lesson first.
            dialog.setButtonVisibility(false, true);

            return;
        }
        trainingTimeManager.track(position);
        if (!nearEnd && !isTrainMode()) {
            // For a 600000 ms video, position 590001 leaves 9999 ms, which is under 10000, so the
            // log uploads and nearEnd blocks repeats.
            if (videoDurationMs - position < 10 * 1000) {//点课到最后结算
                uploadRecord(null);
                nearEnd = true;
            }
        }
    }

    private void onTrialExitClick(View v) {
        finish();
    }

    private void onTrialPayClick(View v) {
        if (lessonDetail != null){
            UIManager.openGoodsDetail(this,String.valueOf(lessonDetail.getGoodId()));
        }
        finish();
    }

    private void onTrialCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Keeps isPlaying and playState current. The band records only while playing and the hint
     * strip scrolls only then. Completion starts the finish flow.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        isPlaying = playState == NiceVideoPlayer4.STATE_PLAYING && isTrainMode();
        this.playState = playState;
        if (playState == NiceVideoPlayer4.STATE_PLAYING) {
            bandHelper.startRecording();
            if (scrollHintView != null)scrollHintView.startScroll();
        } else {
            bandHelper.stopRecording();
            if (scrollHintView != null) scrollHintView.pause();
        }
        switch (playState) {
            case NiceVideoPlayer4.STATE_ERROR:
                Log.d("onPlayStateChanged", "STATE_ERROR");
                isTrainMode();
                break;
            case NiceVideoPlayer4.STATE_IDLE:
                Log.d("onPlayStateChanged", "STATE_IDLE");
                break;
            case NiceVideoPlayer4.STATE_PREPARING:
                Log.d("onPlayStateChanged", "STATE_PREPARING");
                break;
            case NiceVideoPlayer4.STATE_PREPARED:
                Log.d("onPlayStateChanged", "STATE_PREPARED");
                break;
            case NiceVideoPlayer4.STATE_PLAYING:
                // Only the first STATE_PLAYING after a URL change sends the consumption request.
                // Member level and account are re-read from preferences and hide the fields. Level
                // 1 always sends it, level 2 only in camera mode, and for example a level 2 member
                // in normal mode sends nothing.
                playCount++;
                int memberLevel = SPUtils.getInstance().getInt("member_level");
                String accountCode = SPUtils.getInstance().getString("account_code");
                if (playCount == 1 && (memberLevel == 1 || (memberLevel == 2 && playStyle == PLAY_MODE_CAMERA))){
                    ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().queryVideoAnalyseState_Post(accountCode, memberLevel, playStyle, courseId, 1), new Consumer<BaseEntity<AnalyseBean>>() {
                        @Override
                        public void accept(BaseEntity<AnalyseBean> entity) throws Exception {
                            Log.d("qqq","消耗一次");
                        }
                    });
                }
                Log.d("onPlayStateChanged", "STATE_PLAYING");
                break;
            case NiceVideoPlayer4.STATE_PAUSED:
                Log.d("onPlayStateChanged", "STATE_PAUSED");
                break;
            case NiceVideoPlayer4.STATE_BUFFERING_PLAYING:
                Log.d("onPlayStateChanged", "STATE_BUFFERING_PLAYING");
                // In camera mode, if the player is still buffering one second after buffering
                // started with some data, it warns about the network and reports the interrupted
                // feedback unit.
                if (isTrainMode()) {
                    if (videoPlayer.getBufferPercentage() > 0) {
                        topLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (TrainningActivity.this.playState == NiceVideoPlayer4.STATE_BUFFERING_PLAYING) {
                                    ToastUtil.show(TrainningActivity.this.getContextSelf(), R.string.trainning_net_bad_tip);
                                    reportPendingFeedback();
                                }
                            }
                        }, 1000);
                    }
                }
                break;
            case NiceVideoPlayer4.STATE_BUFFERING_PAUSED:
                Log.d("onPlayStateChanged", "STATE_BUFFERING_PAUSED");
                break;
            case NiceVideoPlayer4.STATE_COMPLETED:
                Log.d("onPlayStateChanged", " ");
                onPlayEnded();
                break;
        }
    }

    /**
     * Counts STATE_PLAYING events. loadVideo resets it when the URL changes.
     */
    private int playCount;

    private void onPlayEnded() {
        handleFinish(false);
    }

    /**
     * Decides what happens at the end of a video. byUser is true for an explicit exit and false
     * for a natural end. It either waits behind a progress dialog for pending uploads, shows the
     * next-video dialog, opens the finish screen, or closes. Upload callbacks call it again once
     * their work completes.
     */
    private void handleFinish(boolean byUser) {
        if (isTrainMode()) {
            // With no settle result yet, a running settle shows progress and its callback returns
            // here later. A finished but failed settle shows the saved error and closes. Before
            // any settle has started, nothing happens besides the band stop time.
            if (finishSettle == null) {
                if (settling) {
                    ProgressDialog.show(this, false, getResources().getString(R.string.trainning_video_uploading));
                } else if (settleDone) {
                    if (!TextUtils.isEmpty(settleErrorMsg)) {
                        showToast(settleErrorMsg);
                    }
                    finish();
                }
            } else if (uploadingReplay) {
                ProgressDialog.show(this, false, getResources().getString(R.string.trainning_video_uploading));
            } else {
                // For example, with the cache uploaded, singlePlay false and index 0 of 3 videos,
                // a natural end shows the next-video dialog. An explicit exit, or the last video,
                // opens the finish screen.
                if (cacheUploaded) {
                    if (!singlePlay && hasNextVideo() && !byUser) {
                        showNextFinishDialog();
                    } else {
                        settleAndExit(false);
                    }
                } else {
                    settleAndExit(false);
                }
            }
        } else {
            // In normal mode a missing settle result means the completion count failed, so the
            // screen shows a failure toast and closes instead of opening the finish screen.
            if (!singlePlay && hasNextVideo() && !byUser) {
                showNextFinishDialog();
            } else {
                if (finishSettle == null) {
                    showToast(getResources().getString(R.string.trainning_settle_fail));
                    finish();
                } else {
                    settleAndExit(true);
                }
            }
        }
        bandHelper.markStopTime();
    }

    /**
     * Offers the next video with a countdown. Callers first check hasNextVideo, because the label
     * is read from the entry at index + 1. The countdown timeout and the continue button both go
     * to checkNextSection, and the settle button opens the finish screen instead.
     */
    private void showNextFinishDialog() {
        if (isTrainMode()) {
            detachCamera();
            releaseTrainingResources();
        }
        if (finishDialog == null) {
            finishDialog = new DialogFinish(this, videos.get(getVideoIndex() + 1).getVideoName());
            finishDialog.setActionListener(new DialogFinish.ActionListener() {
                @Override
                public void onBack() {
                    TrainningActivity.this.finish();
                }

                @Override
                public void onTimeout() {
                    TrainningActivity.this.checkNextSection();
                }
            });
            finishDialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_continue:
                            finishDialog.dismiss();
                            calorieManager.flushCalorie();
                            checkNextSection();
                            break;
                        case R.id.tv_settle:
                            finishDialog.cancelCountDown();
                            settleAndExit(!isTrainMode());
                            break;
                    }
                }
            });
        }
        finishDialog.showWithLabel(videos.get(getVideoIndex() + 1).getVideoName());
    }

    /**
     * Completes finishSettle with trained time, course and area data and whether a next video
     * exists, then opens the finish screen with request code 4. finishSettle must be non-null
     * here, and every caller checks it. Training time is reset after it is read.
     */
    private void settleAndExit(boolean finish) {
        if (isTrainMode()) {
            detachCamera();
            releaseTrainingResources();
            cleanupSession();
        }
        finishSettle.cduration = (int) trainingTimeManager.getTotalTime();
        trainingTimeManager.reset();
        finishSettle.cCoursName = lessonDetail.getCourseName();
        finishSettle.hasNext = hasNextVideo();
        finishSettle.areaId = lessonDetail.areaId;
        finishSettle.catalogId = lessonDetail.catalogId;
        finishSettle.courseId = courseId;
        // Without active heart rate the computed calorie total is used, truncated: 123.7 becomes
        // "123".
        if (!bandHelper.isHeartRateActive()) {
            finishSettle.calorieVideo = String.valueOf(Double.valueOf(calorieManager.getTotalCalorie()).intValue());
        }
        UIManager.openTrainningFinishForResult(this, finish, finishSettle, 4);
        ProgressDialog.dismiss();
    }

    /**
     * The first frame of a calibration run carries a timestamp and blocks further frames until a
     * response arrives. A calibration result reopens sending without the timestamp, so frames then
     * flow freely. A failed send sets both flags back, so the next frame is timestamped and waits
     * again.
     */
    private boolean firstFrameFlag = true;
    private boolean allowFrame = true;

    /**
     * Clears the per-video finish state so the next or replayed video settles from scratch.
     */
    private void resetFlags() {
        finishSettle = null;
        settleDone = false;
        settling = false;
        uploadingReplay = false;
        cacheUploaded = false;
        nearEnd = false;
        hasFeedbackResult = false;
    }

    /**
     * With reportFeedback, an interrupted feedback unit is reported first in camera mode. The
     * dialog is built once with previous, next and continue actions, and back ends the training.
     * For a trial of a paid course, showButtons(false, false) is used in place of show.
     */
    private void showPauseDialog(boolean reportFeedback) {
        if (reportFeedback) {
            if (isTrainMode() && currentFeedback != null) {
                reportPendingFeedback();
            }
        }
        if (pauseDialog == null) {
            pauseDialog = new DialogPause(this);
            pauseDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_last:
                            checkPrevSection();
                            break;
                        case R.id.tv_next:
                            checkNextSection();
                            break;
                        case R.id.tv_continue:
                            resumePlay();
                            break;
                    }
                }
            });
            pauseDialog.setBackActionListener(new DialogPause.BackActionListener() {
                @Override
                public void onBack() {
                    finishTraining();
                }
            });
        }
        if (isTrial && isPayCourse) {//试看付费课程
            pauseDialog.showButtons(false, false);
        } else {
            pauseDialog.show();
        }
    }

    /**
     * Pauses calorie counting, then shows the band's calorie value and flushes it when a band is
     * connected, or the computed total otherwise.
     */
    public void updateCalorie() {
        calorieManager.pauseCalorie();
        if (bandHelper != null && bandHelper.isConnected()) {
            topLayout.setCalorie(bandHelper.getCalorie());
            bandHelper.flushCalorie();
        } else {
            topLayout.setCalorie(calorieManager.getTotalCalorie());
        }
    }

    /**
     * super is not called, so back never closes the screen directly. During playback it pauses
     * behind the pause dialog, and otherwise it is ignored.
     */
    @Override
    public void onBackPressed() {
        if (playState == NiceVideoPlayer4.STATE_PLAYING || playState == NiceVideoPlayer4.STATE_BUFFERING_PLAYING) {
            videoPlayer.pause();
            showPauseDialog(true);
        }
    }

    /**
     * Ends the session on the user's request. Capture is torn down first. With a settle result
     * already present it goes straight to handleFinish. Otherwise it uploads the play log, and the
     * callback then waits for replays, finishes, or starts replay filtering.
     */
    private void finishTraining() {
        detachCamera();
        releaseTrainingResources();
        // Many callbacks test for STATE_COMPLETED to decide whether to finish. Setting it here makes a
        // user exit follow the same paths as the natural end of the video.
        playState = NiceVideoPlayer4.STATE_COMPLETED;
        if (finishSettle != null) {
            handleFinish(true);
        } else {
            ProgressDialog.show(getContextSelf(), false, getResources().getString(R.string.trainning_video_uploading));
            // The settle paths call onSuccess even when their request failed, so this callback
            // runs on every settle outcome. In camera mode an existing replay upload is waited
            // for, a finished one leads to handleFinish, and otherwise filtering starts with
            // fromBack true.
            uploadRecord(new AsyncUtil.CallBack() {
                @Override
                public void onSuccess(Object result) {
                    if (isTrainMode()) {
                        if (TrainningActivity.this.uploadingReplay) {
                            ProgressDialog.show(TrainningActivity.this.getContextSelf(), false, TrainningActivity.this.getResources().getString(R.string.trainning_video_uploading));
                        } else if (TrainningActivity.this.cacheUploaded) {
                            TrainningActivity.this.handleFinish(true);
                        } else {
                            ProgressDialog.show(TrainningActivity.this.getContextSelf(), false, TrainningActivity.this.getResources().getString(R.string.trainning_video_uploading));
                            requestReplayFilter(true);
                        }
                    } else {
                           handleFinish(true);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    if (playState == NiceVideoPlayer4.STATE_COMPLETED) {
                        handleFinish(true);
                    }
                }

                @Override
                public Object doInBackground() throws Exception {
                    return null;
                }
            });
        }
    }

    /**
     * Asks CourseCheckUtil whether the course may continue. Result 1 opens the mall and closes.
     * Results 2 and 3 move to the next video, and other results do nothing. The last video only
     * shows a toast.
     */
    private void checkNextSection() {
        if (hasNextVideo()) {
            disposables.add(CourseCheckUtil.checkCourse(this, playStyle, courseId, false, false)
                    .compose(this.<Integer>bindToLifecycle())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            switch (integer) {
                                case 1:
                                    // 跳到付款界面
                                    UIManager.openMall(TrainningActivity.this);
                                    finish();
                                    break;
                                case 2:
                                case 3:
                                    // In camera mode, capture is torn down before playNewVideo
                                    // calls initContent again. releaseTrainingResources unregisters the
                                    // network receiver, so the new registration is not a
                                    // duplicate.
                                    if (isTrainMode()) {
                                        detachCamera();
                                        releaseTrainingResources();
                                        updateCalorie();
                                        trainingTimeManager.reset();
                                    }
                                    // The hint strip and finish flags are reset before the new
                                    // video loads so that no state from the old video reaches it.
                                    if (scrollHintView != null) {
                                        scrollHintView.reset();
                                    }
                                    resetFlags();
                                    if (isTrainMode()) {
                                        // Camera mode drops the previous video's cached replay
                                        // JSON before reloading config and calibration for the
                                        // next index.
                                        clearSsiCache();
                                        playNewVideo(getVideoIndex() + 1);
                                    } else {
                                        restartVideo(getVideoIndex() + 1);
                                    }
                                    if (pauseDialog != null) pauseDialog.dismiss();
                                    break;
                            }
                        }
                    })
            );
        } else {
            ToastUtil.show(this, R.string.trainning_last_section_tip);
        }
    }

    /**
     * Normal-mode switch that only swaps the player source. The controller is reset and the player
     * released before setUp so the old stream stops first.
     */
    private void restartVideo(int indext) {
        loadVideo(indext);//切换视频地址
        playerController.reset();//切换地址先把之前的停止
        videoPlayer.release();//之前播放器信息销毁
        videoPlayer.setUp(currentUrl, null);//切换地址
        videoPlayer.start();//开始播放新视频
    }

    /**
     * Camera-mode switch. It reruns initContent (player, receiver, permissions, config,
     * calibration) and then reattaches the band listeners.
     */
    private void playNewVideo(int index) {
        loadVideo(index);
        initContent();
        onResumeInit();
    }

    /**
     * With 3 videos, index 1 gives 3 > 2 and returns true. Index 2 gives 3 > 3 and returns false.
     */
    private boolean hasNextVideo() {
        return videos.size() > getVideoIndex() + 1;
    }

    /**
     * Mirror of checkNextSection for index - 1, with the same course check and teardown.
     */
    private void checkPrevSection() {
        if (hasPrevVideo()) {
            disposables.add(CourseCheckUtil.checkCourse(this, playStyle, courseId, false, false)
                    .compose(this.<Integer>bindToLifecycle())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            switch (integer) {
                                case 1:
                                    // 跳到付款界面
                                    UIManager.openMall(TrainningActivity.this);
                                    finish();
                                    break;
                                case 2:
                                case 3:
                                    if (isTrainMode()) {
                                        detachCamera();
                                        releaseTrainingResources();
                                        updateCalorie();
                                        trainingTimeManager.reset();
                                    }
                                    if (scrollHintView != null) {
                                        scrollHintView.reset();
                                    }
                                    resetFlags();
                                    if (isTrainMode()) {
                                        playNewVideo(getVideoIndex() - 1);
                                    } else {
                                        restartVideo(getVideoIndex() - 1);
                                    }
                                    pauseDialog.dismiss();
                                    break;
                            }
                        }
                    })
            );
        } else {
            ToastUtil.show(this, R.string.trainning_first_section_tip);
        }
    }

    private boolean hasPrevVideo() {
        return getVideoIndex() - 1 >= 0;
    }

    /**
     * Prepares a calibration round. The IDLE state makes the next frame reconnect, the frame flags
     * are reset, and checking and recording are enabled. init selects the first-calibration path,
     * which requests the camera and attaches the mirrored side preview when the page style is
     * mirror. Recalibration only attaches the dialog's preview.
     */
    private void showAdjustingDialog(boolean init) {
        analyzeState = ANALYZE_IDLE;
        adjustMode = init ? ADJUST_MODE_DIALOG : ADJUST_MODE_SKIP;
        firstFrameFlag = true;
        allowFrame = true;
        if (imgCaptureHandler != null) {
            imgCaptureHandler.setCheckEnabled(true);
        }
        if (cameraHelper != null) {
            cameraHelper.setRecording(true);
        }
        if (init) {
            adjustingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    cameraHelper.requestPermission();
                    if (UserSettingUtil.getPageStyle() == UserSettingUtil.STYLE_MIRROR) {
                        cameraHelper.addPreviewSurface(rightLayout.getSurfaceView(), true);
                    }
                    cameraHelper.addPreviewSurface(adjustingDialog.getSurfaceView(), false);
                    topLayout.setCameraEnabled(true);
                }
            });
        } else {
            adjustingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    cameraHelper.addPreviewSurface(adjustingDialog.getSurfaceView(), false);
                }
            });
        }
        adjustingDialog.show();
    }

    /**
     * Called by the capture handler for frames inside feedback windows. Frames are sent only while
     * the video plays in camera mode.
     */
    @Override
    public void onFrameCaptured(String feedbackId, byte[] frameData, String timeStamp, String blockSortNo) {
        if (isPlaying) {
            sendFrameAsync(feedbackId, frameData, timeStamp, blockSortNo);
        }
    }

    private void logConnect(String msg) {
        Log.e("ConnectStatus", msg);
    }

    /**
     * Routes camera frames during calibration through analyzeState. IDLE starts the connect
     * request and marks PENDING. PENDING and ERROR drop frames. READY posts the frame to
     * detectCalibrate. Synchronized so that concurrent frames cannot both start a connection.
     */
    private synchronized void handleFrame(final CameraHelper2.FramInfo framInfo) {
        if (mainApi == null) return;
        switch (analyzeState) {
            case ANALYZE_IDLE:
                analyzeState = ANALYZE_PENDING;
                disposables.add(secondaryApi.connect_Post(memberCode)
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(new Consumer<BaseEntity>() {
                            @Override
                            public void accept(BaseEntity baseEntity) throws Exception {
                                onConnectResult(baseEntity);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                onFrameError(throwable);
                            }
                        }));
                return;
            case ANALYZE_PENDING:
                return;
            case ANALYZE_ERROR:
                return;
            case ANALYZE_READY:
                if (!allowFrame) return;
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file",
                        MultipartBody.create(MultipartBody.FORM, framInfo.data));
                HashMap<String, RequestBody> map = new HashMap<>();
                FileUtil.putTextPart(map, "memberCode", memberCode);
                FileUtil.putTextPart(map, "humanId", humanId);
                // Only the first frame of a run carries the time in HH:mm:ss:SSS. Sending it also
                // blocks further frames until onAdjustingResult, onFrameSent or onFrameApiError
                // sets allowFrame again.
                if (firstFrameFlag) {
                    String format = new SimpleDateFormat("HH:mm:ss:SSS").format(System.currentTimeMillis());
                    FileUtil.putTextPart(map, "timeStamp", format);
                    Log.d("ok timeStamp", format);
                }
                if (firstFrameFlag) {
                    allowFrame = false;
                    firstFrameFlag = false;
                }
                // Success goes to onAdjustingResult, a non-success response to onFrameSent, and a
                // request exception to onFrameApiError.
                ReqUtil.request(null,
                        secondaryApi.detectCalibrate_Post(body, map),
                        new Consumer<BaseEntity>() {
                            @Override
                            public void accept(BaseEntity baseEntity) throws Exception {
                                onAdjustingResult(baseEntity);
                            }
                        }, new Consumer<BaseEntity>() {
                            @Override
                            public void accept(BaseEntity baseEntity) throws Exception {
                                onFrameSent(baseEntity);
                            }
                        }, new Consumer<ApiException>() {
                            @Override
                            public void accept(ApiException e) throws Exception {
                                onFrameApiError(e);
                            }
                        });
                return;
        }
    }

    /**
     * Error code 1 marks the service ready. Any other code stops frame sending and opens the
     * failure dialog with that code.
     */
    private void onConnectResult(BaseEntity baseEntity) throws Exception {
        ConnectResult result = (ConnectResult) baseEntity.getData();
        int errorCode = result.errorCode;
        if (errorCode != 1) {
            analyzeState = ANALYZE_ERROR;
            showConnectFail(errorCode);
        } else {
            analyzeState = ANALYZE_READY;
        }
    }

    /**
     * A request error uses code -1, which selects the general failure message.
     */
    private void onFrameError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        analyzeState = ANALYZE_ERROR;
        showConnectFail(-1);
    }

    /**
     * A result counts only when its humanId matches the previous result's. The first result after
     * a change, including the very first while humanId is null, is shown as failed and extends the
     * timeout run. humanId is stored after the check, so the next result with the same id shows
     * its real values.
     */
    private void onAdjustingResult(BaseEntity baseEntity) throws Exception {
        allowFrame = true;
        AdjustingResult result = (AdjustingResult) baseEntity.getData();
        if (adjustingDialog.isShowing()) {
            if (humanId != null && humanId.equals(result.humanId)) {
                adjustingDialog.showResult(result.allKeyPointAvailable, result.actionComplete);
                checkAdjustTimeout(result.allKeyPointAvailable || result.actionComplete);
            } else {
                adjustingDialog.showResult(false, false);
                checkAdjustTimeout(false);
            }
        }
        humanId = result.humanId;
    }

    /**
     * A non-success response sets both frame flags back so the next frame is timestamped again,
     * and it counts as a failed calibration result.
     */
    private void onFrameSent(BaseEntity baseEntity) throws Exception {
        firstFrameFlag = true;
        allowFrame = true;
        checkAdjustTimeout(false);
    }

    private void onFrameApiError(ApiException e) throws Exception {
        firstFrameFlag = true;
        allowFrame = true;
        checkAdjustTimeout(false);
    }

    /**
     * With idleTimeout 30000, a first failure at t = 0 starts the run and a failure at t = 31000
     * exceeds it, so detection is released. In DIALOG mode that ends the training. In SKIP mode
     * the calibration dialog closes and the pause dialog returns. Any success resets the run to
     * -1.
     */
    private void checkAdjustTimeout(boolean adjusted) {
        if (adjusted) {
            adjustStartTime = -1;
        } else {
            if (adjustStartTime == -1) {
                adjustStartTime = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - adjustStartTime > idleTimeout) {
                    disposables.add(secondaryApi.releaseDetect_Post(memberCode).subscribeOn(Schedulers.io()).subscribe(new EmptyConsumer(), new EmptyConsumer()));
                    if (adjustMode != ADJUST_MODE_SKIP) {
                        finishTraining();
                    } else {
                        if (adjustingDialog != null) {
                            adjustingDialog.resetCountDown();
                            adjustingDialog.dismiss();
                        }
                        if (imgCaptureHandler != null) {
                            imgCaptureHandler.setCheckEnabled(false);
                        }
                        if (cameraHelper != null) {
                            cameraHelper.setRecording(false);
                        }
                        showPauseDialog(true);
                        adjustStartTime = -1;
                    }
                }
            }
        }
    }

    /**
     * Code 4 selects its own message and any other code the general one. The try-again button sets
     * analyzeState to IDLE so the next frame reconnects, while exit or cancel closes the screen.
     */
    private void showConnectFail(int code) {
        String res = getResources().getString(code == 4 ? R.string.trainning_connect_fail_desc_4 : R.string.trainning_connect_fail_desc_other);
        final SimpleDialog dialog = new SimpleDialog(this, res)
                .setCancelButton(getResources().getString(R.string.trainning_connect_fail_try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryClick(v);
                    }
                })
                .setConfirmButton(getResources().getString(R.string.trainning_connect_fail_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExitClick(v);
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelExit(dialog);
            }
        });
        dialog.show();
    }

    private void onRetryClick(View view) {
        analyzeState = ANALYZE_IDLE;
    }

    private void onExitClick(View view) {
        finish();
    }

    private void onCancelExit(DialogInterface dialog) {
        finish();
    }

    /**
     * Camera events are handled on the UI thread through runOnUiThread. Connect or attach
     * re-enables the camera icon and marks the camera entry in the error dialog. Disconnect or
     * not-found stops calibration and opens the error dialog. Cancel tears down and closes.
     */
    @Override
    public void notifyEvent(int code, Object obj) {
        switch (code) {
            case CameraHelper2.EVENT_CONNECTED:
            case CameraHelper2.EVENT_ATTACHED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setCameraEnabled(true);
                        topLayout.setCameraEnabled(true);
                        if (errorDialog != null) {
                            errorDialog.setErrorStatus(DialogError.ErrorType.CAM);
                        }
                    }
                });
                break;
            case CameraHelper2.EVENT_DISCONNECTED:
            case CameraHelper2.EVENT_NOT_FOUND:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setCameraEnabled(false);
                        topLayout.setCameraEnabled(false);
                        if (pauseDialog != null) pauseDialog.dismiss();
                        if (adjustingDialog != null) {
                            adjustingDialog.dismiss();
                            adjustingDialog.resetCountDown();
                            if (imgCaptureHandler != null)
                                imgCaptureHandler.setCheckEnabled(false);
                            if (cameraHelper != null) cameraHelper.setRecording(false);
                        }
                        showErrorDialog(DialogError.ErrorType.CAM);
                    }
                });
                break;
            case CameraHelper2.EVENT_CANCELLED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detachCamera();
                        releaseTrainingResources();
                        finish();
                    }
                });
                break;
        }

    }

    /**
     * Turns an NV21 frame into a quality-100 JPEG at the camera's preview size, wraps it with
     * unit, block, replay and person fields, and posts it through the short-timeout API on the
     * shared executor. Results and errors are ignored. Returns at once after cleanupSession.
     */
    private void sendFrameAsync(final String feedbackId, final byte[] frameData, final String timeStamp, final String blockSortNo) {
        if (mainApi == null) return;
        Observable.just(frameData)
                .map(new Function<byte[], byte[]>() {
                    @Override
                    public byte[] apply(byte[] bytes) throws Exception {
                        // The frame must match the preview width and height reported by
                        // UVCCameraHelper, because YuvImage reads the bytes with those dimensions.
                        YuvImage image = new YuvImage(frameData, ImageFormat.NV21,
                                UVCCameraHelper.getInstance().getPreviewWidth(), UVCCameraHelper.getInstance().getPreviewHeight(), null); // yuv格式
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        image.compressToJpeg(new Rect(0, 0,
                                UVCCameraHelper.getInstance().getPreviewWidth(), UVCCameraHelper.getInstance().getPreviewHeight()), 100, stream);
                        byte[] jpegData = stream.toByteArray();
                        return jpegData;
                    }
                })
                .map(new Function<byte[], Object[]>() {
                    @Override
                    public Object[] apply(byte[] bytes) throws Exception {
                        RequestBody body = MultipartBody.create(MultipartBody.FORM, bytes);
                        MultipartBody.Part body1 = MultipartBody.Part.createFormData("file",
                                new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()),
                                body);

                        HashMap<String, RequestBody> map1 = new HashMap<>();
                        FileUtil.putTextPart(map1, "memberCode", memberCode);
                        FileUtil.putTextPart(map1, "blockMode", "1");
                        FileUtil.putTextPart(map1, "blockSortNo", blockSortNo);
                        FileUtil.putTextPart(map1, "feedbackUnitId", feedbackId);
                        FileUtil.putTextPart(map1, "humanId", humanId);
                        FileUtil.putTextPart(map1, "memberCode", memberCode);
                        // Frames outside any replay send "0" as the replay unit.
                        FileUtil.putTextPart(map1, "replayUnitId", currentReplay == null ? "0" : currentReplay.unitId);
                        FileUtil.putTextPart(map1, "timeStamp", timeStamp);
                        FileUtil.putTextPart(map1, "videoId", videoId);
                        return new Object[]{body1, map1};
                    }
                })
                .flatMap(new Function<Object[], ObservableSource<BaseEntity<Object>>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public ObservableSource<BaseEntity<Object>> apply(Object[] objects) throws Exception {
                        MultipartBody.Part body1 = (MultipartBody.Part) objects[0];
                        Map<String, RequestBody> map1 = (Map<String, RequestBody>) objects[1];
                        return MRetrofitFactory.getInstance().getShortTimeoutApi().imgFrame_Post(body1, map1);
                    }
                })
                .subscribeOn(Schedulers.from(executor)).subscribe(new EmptyConsumer(), new EmptyConsumer());
    }

    /**
     * Asks the server which recorded replay clips to keep. Each returned entry, from both arrays,
     * becomes a key of unitId followed by blockId, which names the recorded file for getVideoFile.
     * The raw response is cached as ssi.json before uploadCache sends the files. fromBack is
     * passed through to the final handleFinish.
     */
    private void requestReplayFilter(final boolean fromBack) {
        uploadingReplay = true;
        Log.d("TrainningActivity", "开始回放筛选");
        Map<String, String> data = new HashMap<>();
        data.put("memberCode", memberCode);
        data.put("videoId", videoId);
        secondaryApi.replayunitChoose_Post(data).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    JSONObject obj = new JSONObject(res);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray replayArray = data.getJSONArray("replayDatas");
                        JSONArray greatArray = data.getJSONArray("greatReplayDatas");
                        Log.d("TrainningActivity", "筛选后长度 " + replayArray.length());
                        Log.d("TrainningActivity", "精彩筛选后长度 " + greatArray.length());
                        JSONObject object;
                        List<String> valids = new ArrayList<>();
                        boolean valid;
                        String unitId;
                        String blockId;
                        if (replayArray.length() > 0) {
                            for (int i = 0; i < replayArray.length(); i++) {
                                object = (JSONObject) replayArray.get(i);
                                unitId = object.getString("unitId");
                                blockId = object.getString("blockId");
                                valids.add(unitId + blockId);
                                // The valid flag is only logged. Every listed entry is uploaded.
                                valid = object.getBoolean("valid");
                                Log.d("TrainningActivity", "筛选回放有效：" + valid + " unitId:" + unitId + " blockId:" + blockId);
                            }
                        }
                        if (greatArray.length() > 0) {
                            for (int i = 0; i < greatArray.length(); i++) {
                                object = (JSONObject) greatArray.get(i);
                                unitId = object.getString("unitId");
                                blockId = object.getString("blockId");
                                valids.add(unitId + blockId);
                                valid = object.getBoolean("valid");
                                Log.d("TrainningActivity", "筛选精彩回放有效：" + valid + " unitId:" + unitId + " blockId:" + blockId);
                            }
                        }
                        cacheSsiJson(res);
                        uploadCache(valids, fromBack);
                    } else {
                        // Every failure path clears uploadingReplay and drops the cache. It goes
                        // on to handleFinish only after playback completed while the next-video
                        // dialog is not showing, so a failure mid-video waits for the natural end.
                        Log.d("ok", "回放筛选失败");
                        uploadingReplay = false;
                        // On any filter failure, the finish flow goes ahead without replays, but only
                        // when playback has ended and the next-video dialog is not showing.
                        if (playState == NiceVideoPlayer4.STATE_COMPLETED && (finishDialog == null || !finishDialog.isShowing())) {
                            ProgressDialog.dismiss();
                            clearSsiCache();
                            handleFinish(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ok", "回放筛选失败：" + e.getMessage());
                    uploadingReplay = false;
                    if (playState == NiceVideoPlayer4.STATE_COMPLETED && (finishDialog == null || !finishDialog.isShowing())) {
                        ProgressDialog.dismiss();
                        clearSsiCache();
                        handleFinish(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                uploadingReplay = false;
                if (playState == NiceVideoPlayer4.STATE_COMPLETED && (finishDialog == null || !finishDialog.isShowing())) {
                    ProgressDialog.dismiss();
                    clearSsiCache();
                    handleFinish(false);
                }
            }
        });
    }

    /**
     * Deletes the cached filter response, if present.
     */
    private void clearSsiCache() {
        File file = new File(getCacheDir(), "ssi.json");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes the filter response to ssi.json in the cache directory. FileOutputStream truncates
     * any earlier content. Errors are only printed.
     */
    private void cacheSsiJson(String json) {
        try {
            File file = new File(getCacheDir(), "ssi.json");
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(json);
            bw.flush();
            writer.close();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the kept replay clips as one multipart upload with their frame rates in the same
     * order. Preview callbacks are turned off first. A missing file cancels the whole upload and,
     * when settling is pending, opens the finish screen without replays. On success cacheUploaded
     * is set and the finish flow continues.
     */
    private void uploadCache(final List<String> valids, final boolean fromBack) {
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        //先不监听预览数据回调了
        UVCCameraHelper.getInstance().setPreViewResultListener(null);
        StringBuilder frameRateArr = new StringBuilder();
        for (int i = 0; i < valids.size(); i++) {
            String unitId = valids.get(i);
            File file = cameraHelper.getVideoFile(unitId);
            if (file.exists()) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(file.getAbsolutePath());
                    int trackCount = extractor.getTrackCount();
                    for (int j = 0; j < trackCount; j++) {
                        MediaFormat format = extractor.getTrackFormat(j);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("video/")) {
                            // Takes the first video track's frame rate, or 15 when the format
                            // lacks it. For three files reporting 30, nothing and 25, the list
                            // becomes "30,15,25".
                            int frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 15;
                            frameRateArr.append(frameRate);
                            if (i < valids.size() -1) {
                                frameRateArr.append(",");
                            }
                            break;
                        }
                    }
                    extractor.release();
                } catch (IOException e) {
                    e.printStackTrace();
                    extractor.release();
                    frameRateArr.append("15");
                    if (i < valids.size() -1) {
                        frameRateArr.append(",");
                    }
                }

                RequestBody requestBody = MultipartBody.create(MultipartBody.FORM, file);
                // Each part is named member code, millisecond timestamp and key, so the names stay
                // distinct within one upload.
                String filename = memberCode + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(System.currentTimeMillis()) + unitId;
                requestBuilder.addFormDataPart("file", filename, requestBody);
                Log.d("TrainningActivity", "添加上传视频：" + filename);
            } else {
                Log.d("TrainningActivity", "视频缓存文件不存在！" + file.getPath());
                uploadingReplay = false;
                if (finishSettle != null && playState == NiceVideoPlayer4.STATE_COMPLETED && (finishDialog == null || !finishDialog.isShowing())) {
                    clearSsiCache();
                    settleAndExit(false);
                }
                return;
            }
        }
        Log.d("TrainningActivity", "开始上传缓存录像 ");
        uploadingReplay = true;
        List<MultipartBody.Part> list = requestBuilder.build().parts();
        HashMap<String, RequestBody> map1 = new HashMap<>();
        FileUtil.putTextPart(map1, "memberCode", memberCode);
        FileUtil.putTextPart(map1, "videoId", videoId);
        String frameRates = frameRateArr.toString();
        FileUtil.putTextPart(map1, "frameRates", frameRates);
        Log.d("TrainningActivity", "开始上传缓存录像 frameRates:" + frameRates);
        ReqUtil.request(this, secondaryApi.videoCombin_Post(list, map1), new io.reactivex.functions.Consumer<BaseEntity<Object>>() {
            @Override
            public void accept(BaseEntity<Object> entity) throws Exception {
                Log.d("TrainningActivity", "视频缓存上传成功！");
                uploadingReplay = false;
                cacheUploaded = true;
                if (finishSettle != null && playState == NiceVideoPlayer4.STATE_COMPLETED) {
                    handleFinish(fromBack);
                }
                ProgressDialog.dismiss();
            }
        }, new io.reactivex.functions.Consumer<BaseEntity<Object>>() {
            @Override
            public void accept(BaseEntity<Object> entity) throws Exception {
                Log.d("TrainningActivity", "视频缓存上传失败！");
                ProgressDialog.dismiss();
                showReuploadDialog(valids);
                uploadingReplay = false;
                cacheUploaded = false;
            }
        }, new io.reactivex.functions.Consumer<ApiException>() {
            @Override
            public void accept(ApiException e) throws Exception {
                Log.d("TrainningActivity", "视频缓存上传失败！" + e.getMessage());
                ProgressDialog.dismiss();
                showReuploadDialog(valids);
                uploadingReplay = false;
                cacheUploaded = false;
            }
        });
    }

    /**
     * Retry shows progress and uploads the same keys with fromBack true. Cancel closes the screen
     * and leaves replays unsent.
     */
    private void showReuploadDialog(final List<String> valids) {
        if (isFinishing() || isDestroyed()) return;
        SimpleDialog dialog = new SimpleDialog(this, getResources().getString(R.string.trainning_reupload_explain));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.show(getContextSelf(), false, getResources().getString(R.string.trainning_video_uploading));
                uploadCache(valids, true);
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends a settled feedback unit for analysis. A discarded unit is not sent, but if it is the
     * last unit of the last block it still starts the settle. The response may pause playback,
     * show a warning or show a score. On any outcome, the last unit of the last block starts
     * prepareSettle.
     */
    private void submitFeedback(final LessonConfig.FeedbacksBean feedback) {
        if(feedback.isDiscard) {
            Log.d("kk", "废弃反馈单元，不提交");
            if (feedback.isLastFeedback && feedback.isLastBlock) {
                prepareSettle();
            }
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("replayUnitIds", feedback.replayIds);
        map.put("blockMode", "1");
        map.put("blockSortNo", feedback.blockSortNo);
        map.put("feedbackDone", "true");
        map.put("feedbackUnitId", feedback.unitId);
        map.put("humanId", humanId);
        map.put("memberCode", memberCode);
        map.put("videoId", videoId);
        // Rate fields come from the current video entry, and weight comes from preferences (0 when
        // unset, per the getInt call).
        map.put("rateAngle", String.valueOf(videos.get(getVideoIndex()).rateAngle));
        map.put("rateWeight", String.valueOf(videos.get(getVideoIndex()).rateWeight));
        map.put("intensityRate", String.valueOf(videos.get(getVideoIndex()).getStrengthIndex()));
        map.put("weight", String.valueOf(SPUtils.getInstance().getInt("cur_user_weight")));
        map.put("videoTime", SSIUtil.getInstance().formatTime((int) videoPlayer.getCurrentPosition()));
        ReqUtil.request(null, secondaryApi.feebackunitAnalyse_Post(map), new io.reactivex.functions.Consumer<BaseEntity<ReplayAnalyzeBean>>() {
            @Override
            public void accept(BaseEntity<ReplayAnalyzeBean> entity) throws Exception {
                ReplayAnalyzeBean data = entity.getData();
                calorieManager.addCalorie(data.calorie);
                // Lost reliability pauses playback without reporting feedback again, because this
                // unit has just been submitted.
                if (data.lowReliabilityLostParam) {
                    Log.e(TAG, "STATE_PAUSED 暂停");
                    videoPlayer.pause();
                    showPauseDialog(false);
                } else if (data.lowReliabilityFailParam) {
                    rightLayout.showWarmHint();
                } else if (data.totalScore == null) {
                    ToastUtil.show(getApplicationContext(), R.string.trainning_net_instable_tip);
                } else {
                    rightLayout.setHint(data.totalScore);
                    rightLayout.setBodyState(data.svalues);
                    topLayout.addScoreSample(data.totalScore);
                    // The computed calorie total is shown only when band heart rate is inactive or
                    // the band is disconnected.
                    if (!bandHelper.isHeartRateActive() || !bandHelper.isConnected()) {
                        topLayout.setCalorie(calorieManager.getTotalCalorie());
                    }
                    hasFeedbackResult = true;
                }
                if (feedback.isLastFeedback) {
                    if (feedback.isLastBlock) {
                        prepareSettle();
                    }
                    rightLayout.showCloseEye(true);
                } else {
                    rightLayout.setCheckingFinish(false);
                }
            }
        }, new io.reactivex.functions.Consumer<BaseEntity<ReplayAnalyzeBean>>() {
            @Override
            public void accept(BaseEntity<ReplayAnalyzeBean> entity) throws Exception {
                if (feedback.isLastFeedback) {
                    if (feedback.isLastBlock) {
                        prepareSettle();
                    }
                    rightLayout.showCloseEye(true);
                } else {
                    rightLayout.setCheckingFinish(false);
                }
                Log.d("ok", "反馈汇总失败");
            }
        }, new io.reactivex.functions.Consumer<ApiException>() {
            @Override
            public void accept(ApiException e) throws Exception {
                showToast(getResources().getString(R.string.trainning_net_instable_tip));
                if (feedback.isLastFeedback) {
                    if (feedback.isLastBlock) {
                        prepareSettle();
                    }
                    rightLayout.showCloseEye(true);
                } else {
                    rightLayout.setCheckingFinish(false);
                }
            }
        });
    }

    /**
     * Marks a replay unit done on the server. The result is only logged and does not change the
     * finish flow.
     */
    private void submitReplay(final LessonConfig.ReplaysBean replay) {
        HashMap<String, String> map = new HashMap<>();
        map.put("blockMode", "1");
        map.put("blockSortNo", replay.blockSortNo);
        map.put("humanId", humanId);
        map.put("memberCode", memberCode);
        map.put("replayDone", "true");
        map.put("replayUnitId", replay.unitId);
        map.put("videoId", videoId);
        map.put("rateAngle", String.valueOf(videos.get(getVideoIndex()).rateAngle));
        map.put("rateWeight", String.valueOf(videos.get(getVideoIndex()).rateWeight));
        Log.d(TAG, "回放汇总参数：");
        ReqUtil.request(null, secondaryApi.replayunitAnalyse_Post(map), new io.reactivex.functions.Consumer<BaseEntity<ReplayAnalyzeBean>>() {
            @Override
            public void accept(BaseEntity<ReplayAnalyzeBean> entity) throws Exception {
                ReplayAnalyzeBean data = entity.getData();
                if (data.valid) {
                    Log.d(TAG, "回放汇总有效");
                } else {
                    Log.d(TAG, "回放汇总无效：" + entity.getData().unitId + " " + replay.endTime + " " + videoPlayer.getCurrentPosition());
                }
            }
        }, new io.reactivex.functions.Consumer<BaseEntity<ReplayAnalyzeBean>>() {
            @Override
            public void accept(BaseEntity<ReplayAnalyzeBean> entity) throws Exception {
                Log.d("ok", "回放汇总报错：");
            }
        });

    }

    /**
     * Runs after the last feedback unit. It uploads the play log and settle, then starts replay
     * filtering. Progress is shown only if playback has already completed, because otherwise
     * filtering runs while the video plays.
     */
    private void prepareSettle() {
        uploadRecord(new AsyncUtil.CallBack() {
            @Override
            public void onSuccess(Object result) {
                if (playState == NiceVideoPlayer4.STATE_COMPLETED) {
                    ProgressDialog.show(getContextSelf(), false, getResources().getString(R.string.trainning_video_uploading));
                }
                requestReplayFilter(false);
            }

            @Override
            public void onError(Throwable e) {
                if (playState == NiceVideoPlayer4.STATE_COMPLETED) {
                    handleFinish(true);
                }
            }

            @Override
            public Object doInBackground() throws Exception {
                return null;
            }
        });
    }

    //播放记录
    private void uploadRecord(final AsyncUtil.CallBack callBack) {
        // Posts the play log with the total trained time on the shared executor. Success and
        // failure both continue to settleScore in camera mode or fetchCompleteNum in normal mode,
        // so the settle step always runs. The hint strip is reset only after completion.
        if (scrollHintView != null && playState == NiceVideoPlayer4.STATE_COMPLETED) {
            scrollHintView.reset();
        }
        settling = true;
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("accountCode", accountCode);
        map1.put("courseId", courseId);
        map1.put("deviceCode", SPUtils.getInstance().getString("hardware_code"));
        map1.put("memberCode", memberCode);
        map1.put("operDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        map1.put("playStyle", playStyle);
        map1.put("playTime", trainingTimeManager.getTotalTime());
        map1.put("videoId", videoId);
        disposables.add(mainApi.saveCoursePlayLogAndCompleteLog_Post(map1)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity<Object>>() {
                    @Override
                    public void accept(BaseEntity<Object> objectBaseEntity) throws Exception {
                        if (isTrainMode()) {
                            settleScore(callBack);
                        } else {
                            fetchCompleteNum(callBack);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (isTrainMode()) {
                            settleScore(callBack);
                        } else {
                            fetchCompleteNum(callBack);
                        }
                    }
                }));
    }

    private void reportPlayLog() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountCode", accountCode);
        map.put("courseId", courseId);
        map.put("deviceCode", SPUtils.getInstance().getString("hardware_code"));
        map.put("memberCode", memberCode);
        map.put("operDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        map.put("playStyle", playStyle);
        map.put("playTime", trainingTimeManager.getTotalTime());
        map.put("videoId", videoId);
        mainApi.saveCoursePlayLogAndCompleteLog_Post(map)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyConsumer(), new EmptyConsumer());
    }

    /**
     * Requests the member's completion count for this course with playStyle fixed to "1". Every
     * outcome sets settleDone and calls the callback. Only success creates finishSettle, so after
     * a failure handleFinish shows the settle failure and closes.
     */
    private void fetchCompleteNum(final AsyncUtil.CallBack callBack) {
        if (playState == NiceVideoPlayer4.STATE_COMPLETED) {
            ProgressDialog.show(this);
        }
        settling = true;
        settleDone = false;
        Map<String, String> data = new HashMap<>();
        data.put("memberCode", memberCode);
        data.put("courseId", courseId);
        data.put("playStyle", "1");
        ReqUtil.request(this, mainApi.getCourseCompleteNum_GET(data), new io.reactivex.functions.Consumer<BaseEntity<Integer>>() {
            @Override
            public void accept(BaseEntity<Integer> entity) throws Exception {
                settling = false;
                settleDone = true;
                finishSettle = new FinishSettleBean();
                finishSettle.isTrial = isTrial;
                finishSettle.isPayCourse = isPayCourse;
                finishSettle.singlePlay = singlePlay;
                finishSettle.completeLogNum = String.valueOf(entity.getData()) + "";
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        }, new io.reactivex.functions.Consumer<BaseEntity<Integer>>() {
            @Override
            public void accept(BaseEntity<Integer> entity) throws Exception {
                settling = false;
                settleDone = true;
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
                showToast(getResources().getString(R.string.trainning_settle_fail_desc, entity.getStatus(), entity.getMsg()));

            }
        }, new io.reactivex.functions.Consumer<ApiException>() {
            @Override
            public void accept(ApiException e) throws Exception {
                settling = false;
                settleDone = true;
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
                showToast(getResources().getString(R.string.trainning_net_error_desc, e.getMessage()));
            }
        });
    }

    /**
     * Submits the settle request with a completion score and calories. A success stores the
     * server's FinishSettleBean, completed with local fields. Every outcome calls the callback,
     * and errors are toasted only when a feedback score was shown.
     */
    private void settleScore(final AsyncUtil.CallBack callBack) {
        settling = true;
        Map<String, Object> data = new HashMap<>();
        data.put("courseId", courseId);
        data.put("memberCode", memberCode);
        data.put("nickname", SPUtils.getInstance().getString("cur_member_nick"));
        data.put("videoId", videoId);
        // Score is trained time divided by totalDurationMs, as a percentage, rounded and capped at
        // 100. For example, 540000 / 600000 gives 90. A zero totalDurationMs makes the float
        // division infinite, which Math.round turns into Integer.MAX_VALUE and the cap brings down
        // to 100.
        int score = Math.round((trainingTimeManager.getTotalTime() + 0.0f) / (totalDurationMs + 0.0f) * 100);
        Log.d("kk timeScore", score + "");
        if (score > 100) {
            score = 100;
        }
        data.put("completeScore", Math.round(score));
        // Band calories are sent as calorieDevice while heart rate is active. Otherwise, in camera
        // mode, the truncated computed total is sent as calorieVideo.
        if (bandHelper.isHeartRateActive()) {
            data.put("calorieDevice", String.valueOf(bandHelper.getCalorie()));
        } else if (isTrainMode()) {
            data.put("calorieVideo", String.valueOf(Double.valueOf(calorieManager.getTotalCalorie()).intValue()));
        }
        final int finalScore = score;
        secondaryApi.settle_Post(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<BaseEntity<FinishSettleBean>>() {
                    @Override
                    public void accept(BaseEntity<FinishSettleBean> videoFinishBaseEntity) throws Exception {
                        settling = false;
                        settleDone = true;
                        if (videoFinishBaseEntity.getStatus() == BaseEntity.STATUS_OK) {
                            finishSettle = videoFinishBaseEntity.getData();
                            finishSettle.isTrial = getIntent().getBooleanExtra("isTrial", false);
                            finishSettle.isPayCourse = isPayCourse;
                            finishSettle.singlePlay = singlePlay;
                            finishSettle.timeScore = finalScore;
                            if (callBack != null) {
                                callBack.onSuccess(null);
                            }
                        } else {
                            Log.d("ok", "结算报错");
                            if (callBack != null) {
                                callBack.onSuccess(null);
                            }
                            settleErrorMsg = getResources().getString(R.string.trainning_settle_error_desc, videoFinishBaseEntity.getStatus(), videoFinishBaseEntity.getMsg());
                            if (hasFeedbackResult) {
                                showToast(settleErrorMsg);
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        settling = false;
                        settleDone = true;
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                        if (hasFeedbackResult) {
                            showToast(getResources().getString(R.string.trainning_settle_net_error_desc, e.getMessage()));
                        }
                    }
                });
    }

    private void showToast(String msg) {
        ToastUtil.show(getContextSelf(), msg);
    }

    private String formatTime(long time) {
        long ms = time % 1000;
        time = time / 1000;
        long s = time % 60;
        long m = (time / 60) % 60;
        long h = time / 3600;
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        if (h > 0) {
            return formatter.format("%d:%02d:%02d:%02d", h, m, s, ms).toString();
        } else {
            return formatter.format("%02d:%02d:%02d", m, s, ms).toString();
        }
    }

    /**
     * Parses "hours:minutes:seconds" with optional fractional seconds into milliseconds. For
     * example, "01:02:03.5" gives 3600000 + 120000 + 3500 = 3723500. Fewer than three fields
     * throws, and fields after the third are ignored.
     */
    public static Integer parseTime(String time) {
        String[] sar = time.split(":");
        if (sar.length < 3) {
            throw new RuntimeException("时间格式化异常：time = " + time);
        }
        double ms = Integer.parseInt(sar[0]) * 60 * 60 * 1000 + Integer.parseInt(sar[1]) * 60 * 1000;
        double ms2 = Double.parseDouble(sar[2]) * 1000;
        return (Double.valueOf(ms + ms2).intValue());
    }

    /**
     * Pauses playback and shows the device status dialog, ignoring calls after the video
     * completed. The interrupted feedback unit is reported first. The dialog is built once. Its
     * continue action requires network, plus a known camera in camera mode, before calling
     * resumePlay, and its band and camera buttons open screens with request codes 1 and 3.
     */
    private void showErrorDialog(DialogError.ErrorType type) {
        if (playState == NiceVideoPlayer4.STATE_COMPLETED) return;//播放完毕不做处理
        videoPlayer.pause();
        reportPendingFeedback();
        if (type == DialogError.ErrorType.BAND) {
            bandHelper.startAutoConnect(UserSettingUtil.getHeartMac());
        }
        if (errorDialog == null) {
            errorDialog = new DialogError(this);
            errorDialog.setOnClickListener(new DialogError.OnClickListener() {
                @Override
                public void onBandClick() {
                    UIManager.openBandScanForResult(TrainningActivity.this.getContextSelf(), 1);
                }

                @Override
                public void onCamClick() {
                    UIManager.openCameraDebugForResult(TrainningActivity.this.getContextSelf(), 3);
                }

                @Override
                public void onContinueClick() {
                    boolean network = NetUtils.isNetworkConnected(TrainningActivity.this.getContextSelf());
                    boolean band = bandHelper.isConnected();
                    if (isTrainMode()) {
                        boolean camera = cameraHelper.hasKnownCamera();
                        if (!network) {
                            ToastUtil.show(TrainningActivity.this.getApplicationContext(), R.string.trainning_check_net_tip);
                        } else if (!camera) {
                            ToastUtil.show(TrainningActivity.this.getApplicationContext(), R.string.trainning_check_camera_tip);
                        } else {
                            errorDialog.dismiss();
                            TrainningActivity.this.resumePlay();
                        }
                        // The band listener is reattached on every continue press in camera mode,
                        // even when a check fails.
                        bandHelper.setOnBandEventListener(TrainningActivity.this);
                    } else {
                        if (!network) {
                            ToastUtil.show(TrainningActivity.this.getApplicationContext(), R.string.trainning_check_net_tip);
                        } else {
                            errorDialog.dismiss();
                            TrainningActivity.this.resumePlay();
                        }
                    }
                }

                @Override
                public void onNetworkClick() {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
            errorDialog.setBackActionListener(new DialogPause.BackActionListener() {
                @Override
                public void onBack() {
                    errorDialog.dismiss();
                    TrainningActivity.this.finishTraining();
                }
            });
        }
        // The status is read again on every call. The camera shows as disconnected in normal mode,
        // where no camera helper exists.
        boolean networkConnected = NetUtils.isNetworkConnected(TrainningActivity.this.getContextSelf());
        boolean bandConnected = bandHelper.isConnected();
        boolean cameraConnected = isTrainMode() ? cameraHelper.hasKnownCamera() : false;
        errorDialog.showStatus(networkConnected, bandConnected, cameraConnected);
    }

    /**
     * Continues from the pause dialog. In camera mode without a preview, calibration is rebuilt
     * from scratch and the pause dialog stays. After completion the dialog is just dismissed. In
     * camera mode before settle, playback waits for a recalibration countdown. Otherwise the
     * player resumes at its position or restarts.
     */
    private void resumePlay() {
        if (isTrainMode() && !cameraHelper.isPreviewing()) {
            initAdjustingDialog();
            return;
        }
        if (playState == NiceVideoPlayer4.STATE_COMPLETED) {
            pauseDialog.dismiss();
            return;
        }
        if (isTrainMode() && finishSettle == null) {
            if (needResume) {
                cameraHelper.addPreviewSurface(rightLayout.getSurfaceView(), true);
            }
            showAdjustingDialog(false);
        } else {
            if (needResume) {
                needResume = false;
                videoPlayer.resume();
            } else {
                videoPlayer.restart();
            }
        }
        pauseDialog.dismiss();
    }

    private boolean isTrainMode() {
        return playStyle == PLAY_MODE_CAMERA;
    }

    /**
     * Losing the active network pauses playback behind the error dialog. When a network becomes
     * available again, the network entry in that dialog is marked, and the user continues from the
     * dialog.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                showErrorDialog(DialogError.ErrorType.NETWORK);
            } else {
                if (info.isAvailable()) {
                    if (errorDialog != null) {
                        errorDialog.setErrorStatus(DialogError.ErrorType.NETWORK);
                    }
                }
            }
        }
    }
}
