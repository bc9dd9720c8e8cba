/*
 * Runs the networked loading screen: it plays a video or shows an image passed in the intent, runs
 * a ten-second fake progress bar, and registers or looks up the family account in the background.
 * loadAccountInfo fetches an operator account, looks up the family record for this device, and
 * creates one through submitFamilyCount when none comes back. Either way the account code, member
 * level, operator account and hardware code end up in SPUtils. When the progress timer finishes, a
 * countdown appears. Its end, a click on it, or Enter/centre queries the member list and opens the
 * user center or the agreement page.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.NetUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.LoadingInternetBean;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.CounterDownProgressView;
import com.brirerix.optimotion.tv.view.SimpleDialog;
import com.brirerix.payment.ICommonApi;
import com.brirerix.payment.utils.MacUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

/**
 *有网时进入加载页面，此页面需播放视频或显示图片
 *需判断有没有注册过
 */

public class LoadingInternetActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes a LoadingInternetBean carrying the video URL,
     * image URL and cache flag, not a bare image URL.
     */
    public static final String INTERNET_TEST_IMAGE_URL = "internet_test_image_url";
    private ProgressBar progressBar;
    private CounterDownProgressView countDownView;
    private CountDownTimer countDownTimer;
    private TextView progressText;
    /**
     * Set to true whenever the progress timer starts; Enter/centre only moves on when both this
     * and loadingFinished are true.
     */
    private boolean networkAvailable;
    private Context context;
    private SimpleDialog exitDialog;
    private ImageView warningImage;
    private ConstraintLayout countDownLayout;
    private NiceVideoPlayer4 videoPlayer;
    private RelativeLayout container;
    /**
     * Becomes true only in the timer's onFinish; it gates Enter/centre and stops onRestart from
     * rerunning the progress animation.
     */
    private boolean loadingFinished;
    private ImageView backgroundImage;
    private HttpProxyCacheServer proxyCacheServer;
    private SoundPoolUtil soundPlayer;
    private LinearLayout loadingLayout;
    private ImageView brandLogo;
    /**
     * Index of the current tick into the progress array; reset to -1 so the first tick reads index
     * 0.
     */
    private int progressIndex;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading_internet;
    }


    @Override
    public void initViews() {
        // bindViews must run first because initPlayer and the timer use the views and context it
        // assigns; initPlayer also sets proxyCacheServer, which initData reads.
        bindViews();
        initPlayer();
        startProgressTimer();
        loadAccountInfo();
    }

    private void loadAccountInfo() {
        // getUuid emits the operator account, which flatMap turns into the family lookup request;
        // any error in either step reaches onLoadError, which closes the app.
        disposables.add(ICommonApi.getInstance().getUuid(this)
                .flatMap(LoadingInternetActivity::registerHardware)
                .compose(getTransformer())
                .subscribe(this::saveAccountInfo,
                        this::onLoadError));
    }

    /**
     * 保存新的家庭用户信息
     */
    private static ObservableSource<BaseEntity<SaveFamilyAccountResult>> registerHardware(String operatorAccount) throws Exception {
        //存一份operatorAccount
        SPUtils.getInstance().put("operator_account", operatorAccount);
        // The lookup request reuses the result bean type, filled with the operator account and
        // this device's MAC address as hardware code.
        SaveFamilyAccountResult requestBean =
                new SaveFamilyAccountResult();
        requestBean.operatorAccount = operatorAccount;
        requestBean.hardwareCode = MacUtil.getMacAddress2();
        Observable<BaseEntity<SaveFamilyAccountResult>>
                resultObservable = MRetrofitFactory.getInstance()
                .getMainApi()
                .selectSingleFamily_Post(requestBean);
        return resultObservable;
    }

    private void saveAccountInfo(BaseEntity<SaveFamilyAccountResult> result) throws Exception {
        // A record counts as existing only when it has data and a non-empty account code;
        // otherwise a new family account is created.
        if (result.getData() != null && !TextUtils.isEmpty(result.getData().accountCode)) {
            String familyAccountCode = result.getData().accountCode;

            int memberLevel = result.getData().memberLevel;

            String coperatorAccount = result.getData().operatorAccount;
            String chardwareCode = result.getData().hardwareCode;

            SPUtils.getInstance().put("account_code", familyAccountCode);
            SPUtils.getInstance().put("member_level", memberLevel);
            SPUtils.getInstance().put("operator_account", coperatorAccount);
            SPUtils.getInstance().put("hardware_code", chardwareCode);
        } else {
            // Reads back the operator account that registerHardware stored just before the
            // request.
            String operatorAccount = SPUtils.getInstance().getString("operator_account");
            submitFamilyCount(operatorAccount);

        }
    }

    private void onLoadError(Throwable error) throws Exception {
        ToastUtil.show(this, error.getMessage());
        error.printStackTrace();
        // A failed account load is fatal: the screen closes and the whole app exits.
        finish();
        MyApplication.getInstance().exitApp();
    }


    private void submitFamilyCount(String operatorAccount) {
        SaveFamilyCountRequest request = new SaveFamilyCountRequest();
        request.setHardwareCode(MacUtil.getMacAddress2());
        request.setOperatorAccount(operatorAccount);
        // New family accounts always start at member level 1.
        request.setMemberLevel(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only the screen height in pixels is sent as the resolution, as text, e.g. "1080" on a
        // 1920x1080 display.
        request.setResolution(dm.heightPixels + "");

        RequestManager.getInstance().saveFamily(new BaseObserver<SaveFamilyAccountResult>() {
            @Override
            protected void onSuccess(BaseEntity<SaveFamilyAccountResult> CreateFamilyResultBaseEntity) throws Exception {
                // On success the same four SPUtils keys are written as for an existing account, so
                // later pages read them the same way either way.
                if (CreateFamilyResultBaseEntity.getData() != null) {
                    String familyAccountCode = CreateFamilyResultBaseEntity.getData().accountCode;
                    int memberLevel = CreateFamilyResultBaseEntity.getData().memberLevel;
                    String operatorAccount = CreateFamilyResultBaseEntity.getData().operatorAccount;
                    String hardwareCode = CreateFamilyResultBaseEntity.getData().hardwareCode;
                    SPUtils.getInstance().put("account_code", familyAccountCode);
                    SPUtils.getInstance().put("member_level", memberLevel);
                    SPUtils.getInstance().put("operator_account", operatorAccount);
                    SPUtils.getInstance().put("hardware_code", hardwareCode);
                }
            }

            @Override
            protected void onError(ApiException e) throws Exception {
                ToastUtil.show(context, e.toString(), 5000);
            }

            @Override
            protected void onFailure(BaseEntity<SaveFamilyAccountResult> baseEntity) throws Exception {
                super.onFailure(baseEntity);
                ToastUtil.show(context, baseEntity.getMsg(), 5000);
            }


        }, request);
    }


    private void startProgressTimer() {
        networkAvailable = true;
        progressIndex = -1;
        // Ten seconds with a one-second interval; each tick shows the next step of the progress
        // array, and onFinish forces 100%.
        countDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                progressIndex++;
                // A new random array is built on every tick, but every array is ascending, so
                // successive steps still rise, e.g. tick 4 reads index 3, somewhere in 40–49.
                int[] progress = generateProgressValues();
                int step = progress[progressIndex];
                progressBar.setProgress(step);
                progressText.setText(step + "%");
            }

            public void onFinish() {
                progressBar.setProgress(100);
                progressText.setText("100%");
                warningImage.setVisibility(View.GONE);
                loadingFinished = true;
                // Hides the loading text and bar and hands over to the circular countdown, whose
                // end or click moves to the next page.
                loadingLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                showCountDown();
            }
        }.start();
    }

    private int[] generateProgressValues() {
        // Slot i gets a random 0–9 on top of a fixed base: slot 0 covers 0–9 and slots 1–8 cover
        // 20–29 up to 90–99. Slot 9 is fixed at 100.
        int[] numbers = new int[10];//创建要生成的定长数组

        for (int i = 0; i < numbers.length; i++) {//给数组赋值
            int value;
            switch (i) {
                case 0:
                    int number = (int) (Math.random() * 10);
                    value = number + 0;
                    break;
                case 1:
                    number = (int) (Math.random() * 10);
                    value = number + 20;
                    break;
                case 2:
                    number = (int) (Math.random() * 10);
                    value = number + 30;
                    break;
                case 3:
                    number = (int) (Math.random() * 10);
                    value = number + 40;
                    break;
                case 4:
                    number = (int) (Math.random() * 10);
                    value = number + 50;
                    break;
                case 5:
                    number = (int) (Math.random() * 10);
                    value = number + 60;
                    break;
                case 6:
                    number = (int) (Math.random() * 10);
                    value = number + 70;
                    break;
                case 7:
                    number = (int) (Math.random() * 10);
                    value = number + 80;
                    break;
                case 8:
                    number = (int) (Math.random() * 10);
                    value = number + 90;
                    break;
                case 9:
                    value = 100;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + i);
            }
            numbers[i] = value;//数据赋值
        }

        // The ranges never overlap and grow with the index, so sorting keeps the same order; e.g.
        // draws 3, 27, 35 stay in that order.
        Arrays.sort(numbers);//排序

        System.out.println(numbers + "array");
        return numbers;//返回获取数组
    }

    private void bindViews() {
        context = this;
        soundPlayer = new SoundPoolUtil(context);
        container = findViewById(R.id.fl_container);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_long);
        videoPlayer = (NiceVideoPlayer4) findViewById(R.id.nvp);
        // Disables resuming from a saved position, so the video always plays from the start.
        videoPlayer.continueFromLastPosition(false);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        container.setBackgroundResource(R.drawable.bg01);
        countDownView = (CounterDownProgressView) findViewById(R.id.pb_circle);
        warningImage = findViewById(R.id.iv_waring);
        countDownLayout = findViewById(R.id.cl_down_count);
        loadingLayout = findViewById(R.id.ll_loading_internet);
        this.brandLogo = (ImageView) findViewById(com.talveno.aifitness.R.id.iv_brand_logo);
        final String brandLogoUrl = SPUtils.getInstance().getString("brand_logo");
        if (!TextUtils.isEmpty(brandLogoUrl)) {
            // Backslashes in the stored logo path are turned into forward slashes before loading
            // it as a URL.
            String temulr = brandLogoUrl.replace("\\", "/");
            GlideUtils.getInstance().loadImageDefault(context, temulr, this.brandLogo);
        }
    }

    private void initPlayer() {
        videoPlayer.setPlayerType(222);
        TxVideoPlayerController controller = new TxVideoPlayerController(context);
        // The controller is attached but kept invisible, so no playback controls show over the
        // video.
        controller.setVisibility(View.INVISIBLE);
        controller.setLenght(98000);//设置视频总长度，单位毫秒
        videoPlayer.setController(controller);
        // Shared proxy cache server from the application; initData uses it to play videos that are
        // not cached yet.
        proxyCacheServer = MyApplication.getProxyCacheServer(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the video from position 0 on every resume, including after onStop released the
        // player.
        if (videoPlayer != null)
            videoPlayer.start(0L);//活动回来让视频重新播放
        // If the countdown view is no longer running while its layout is visible, the view itself
        // is hidden.
        if (null != countDownView && !countDownView.running && countDownLayout.getVisibility() == View.VISIBLE) {
            countDownView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The progress timer was cancelled in onStop; start it again if loading had not finished.
        if (!loadingFinished)
            startProgressTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released and the progress timer cancelled when the screen is hidden;
        // onResume and onRestart start them again.
        videoPlayer.release();
        if (countDownTimer != null)
            countDownTimer.cancel();//停止timer
    }

    private void showCountDown() {
        countDownLayout.setVisibility(View.VISIBLE);
        countDownView.startCountDown();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Every route to the next page goes through here: countdown end, countdown click and
     * Enter/centre.
     */
    private void enterNextPage() {
        queryMemberAccount();
    }

    private void queryMemberAccount() {
        String operatorAccount = SPUtils.getInstance().getString("operator_account");
        // Asks the server for the member list of the operator account stored in SPUtils during
        // account loading.
        ReqUtil.request(this,
                MRetrofitFactory.getInstance()
                        .getMainApi().getGetMemberList_GET(operatorAccount),
                new Consumer() {
                    @Override
                    public void accept(Object saveMemberAccountResultBaseEntity) throws Exception {
                        handleAccountList((BaseEntity<List<SaveMemberAccountResult>>)
                                saveMemberAccountResultBaseEntity);
                    }

                    public void handleAccountList(BaseEntity<List<SaveMemberAccountResult>> resultBaseEntity)
                            throws Exception {
                        List<SaveMemberAccountResult> accountResults = resultBaseEntity.getData();
                        // Only the first member is checked: a non-empty member code opens the user
                        // center. An empty code or an empty list starts user creation through the
                        // agreement page.
                        if (accountResults.size() > 0) {
                            //有账号
                            if (!TextUtils.isEmpty(accountResults.get(0).getMemberCode())) {
                                //进入用户中心
                                UIManager.openUserCenter(LoadingInternetActivity.this);
                            } else {
                                //查询到有数据但是创建用户的用户code为空
                                ActivityUtils.startActivity(AgreementActivity.class);
                            }
                        } else {
                            //没有账号
                            //进入创建用户流程
                            ActivityUtils.startActivity(AgreementActivity.class);
                        }
                        // The progress timer and the countdown's own navigation are stopped once
                        // navigation has started.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Clearing the countdown callback keeps a countdown that is still running
                        // from calling enterNextPage again.
                        countDownView.setOnCounterDownFinished(null);
                    }
                });
    }

    /**
     * 遥控器最后一页按确定，通过判断是否进入下页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //键盘Enter回车按下
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Click sound plays on every Enter/centre press, before the loading state is
                // checked.
                soundPlayer.playClickSound();
                if (networkAvailable && loadingFinished) {
                    enterNextPage();
                } else if (loadingFinished && !networkAvailable) {
                    ToastUtil.show(this, R.string.loading_check_net_settings, 5000);
                    isNetworkConnected();
                } else {
                    // Before loading finishes, Enter/centre only shows a "checking network"
                    // message.
                    ToastUtil.show(context, R.string.loading_net_checking, 5000);
                }
                break;
            default:
                break;
        }
        // The press is always also passed to the default handler, whether or not it was handled
        // above.
        return super.onKeyDown(keyCode, event);
    }

    private boolean isNetworkConnected() {
        return NetUtils.isNetworkConnected(this);
    }


    private void showExitDialog() {
        // The dialog is built once and reused on later Back presses.
        if (exitDialog == null) {
            exitDialog = new SimpleDialog(context, getResources().getString(R.string.loading_exit_app_whether_or_not))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Releasing is wrapped so that a failure while releasing the
                                // player still leads to finish and app exit in the finally block.
                                videoPlayer.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                finish();
                                ((MyApplication) getApplication()).exitApp();
                            }
                        }
                    });
        }
        exitDialog.show();

        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
    }


    @Override
    public void initData() {
        // With no bean in the intent, the video view is hidden and the background image shows
        // instead.
        LoadingInternetBean bean = (LoadingInternetBean) getIntent().getSerializableExtra(INTERNET_TEST_IMAGE_URL);
        if (bean != null) {
            String videoUrl = bean.getVideoUrl();
            String imgUrl = bean.getImgUrl();
            // Media is set up only when both the video and image URLs are present; otherwise the
            // views stay as the layout defines them.
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(imgUrl)) {
                //图片地址中的反斜杠替换为斜杠
                String temUrl = imgUrl.replace("\\", "/");
                GlideUtils.getInstance().loadImageDefault(context, temUrl, backgroundImage);
                if (bean.isVideoCache()) {
                    //视频已缓存，直接播放
                    videoPlayer.setUp(videoUrl, null);
                    videoPlayer.start();
                } else {
                    //http地址
                    String proxyUrl = proxyCacheServer.getProxyUrl(videoUrl);
                    if (proxyUrl != null) {
                        videoPlayer.setUp(proxyUrl, null);
                        videoPlayer.start();
                    }
                }
            }
        } else {
            videoPlayer.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void initListeners() {
        // 倒计时结束后进入下一页
        countDownView.setOnCounterDownFinished(new CounterDownProgressView.OnCounterDownFinished() {
            @Override
            public void onFinished() {
                enterNextPage();
            }
        });
        videoPlayer.setOnVideoPrepared(new NiceVideoPlayer4.OnVideoPrepared() {
            @Override
            public void onPrepared() {
                // The background image covers the player until the video is ready, then it is
                // hidden so the video shows.
                backgroundImage.setVisibility(View.GONE);
            }
        });
        countDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNextPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player held by the shared manager, which outlives this screen.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

}
