/*
 * Runs the start screen: it first asks the server for the newest version, and if that differs from
 * the installed one and has a URL, it shows an upgrade dialog and downloads the APK. The dialog's
 * callbacks drive retry, cancel, exit and install. Otherwise it deletes any leftover APK and
 * fetches the homepage media. It stores the image and video URLs (a local proxy URL if the video
 * is cached) in the intent for LoadingInternetActivity, starts NetCheckService, and opens that
 * activity after a 5-second countdown. A network error shows a retry dialog; retrying while
 * offline defers the check to the next onResume, and every finish() cancels the download.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.service.DownloadService;
import com.azhon.appupdate.utils.ApkUtil;
import com.azhon.appupdate.utils.Constant;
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
import com.brirerix.optimotion.tv.base.util.AppUtils;
import com.brirerix.optimotion.tv.base.util.NetUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.global.util.DataPathManager;
import com.brirerix.optimotion.tv.index.bean.CheckNewVersionBean;
import com.brirerix.optimotion.tv.index.bean.LoadingInternetBean;
import com.brirerix.optimotion.tv.index.bean.ProductIntruVideoBean;
import com.brirerix.optimotion.tv.index.dialog.AppUpgradeDialog;
import com.brirerix.optimotion.tv.index.service.NetCheckService;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import java.io.File;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

  /**
   * Cancelled in onStop and started again in onRestart and onDestroy.
   */
  private CountDownTimer countDownTimer;
  /**
   * Built in initData; loadIntroVideo adds extras to it before the countdown launches it.
   */
  private Intent intent;
  private ImageView backgroundImage;
  private Context context;

  @Override
  public void initView() {
    context = this;
    backgroundImage = findViewById(R.id.iv_background);
  }

  @Override
  public void initListener() {

  }

  @Override
  public boolean isTitleBarVisible() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_welcome;
  }

  @Override
  public void initData() {
    // Created before the version check so the later media callbacks have an intent to fill.
    intent = new Intent(WelcomeActivity.this, LoadingInternetActivity.class);
    // 检查APP版本
    checkVersion();
  }

  /** 是否需要重新检查版本 */
  private boolean needCheckVersionAgain;

  @Override
  protected void onResume() {
    super.onResume();
    if (needCheckVersionAgain) {
      needCheckVersionAgain = false;
      // 检查APP版本
      checkVersion();
    }
  }

  /** 检查APP升级版本 */
  private void checkVersion() {
    // Any difference from the server's newestVersionNo counts as an upgrade, e.g. installed 12 and
    // server 11 still opens the dialog.
    final int i = AppUtils.getVersionCode(this);
    String deviceCode = AppUtils.getDeviceCode();
    String model = AppUtils.getModel();
    String brand = AppUtils.getBrand();
    // The subscription is kept in disposables so the base activity can dispose it.
    disposables.add(MRetrofitFactory.getInstance().getMainApi().checkNewVersion_GET(i, brand, model, deviceCode, "FOXCONN_SHARP").compose(transformer()).subscribe(
            baseEntity -> {
              final CheckNewVersionBean newVersion = baseEntity.getData();
              if (newVersion.newestVersionNo != i) {
                // An empty URL skips the dialog and falls through to loading the welcome media,
                // even when the versions differ.
                if (!TextUtils.isEmpty(newVersion.url)) {
                  // The callbacks read the upgradeDialog field, which is assigned before any of
                  // them can run.
                  upgradeDialog =
                      new AppUpgradeDialog(this)
                          .setUpgradeEventCallback(
                              new AppUpgradeDialog.OnUpgradeEventCallback() {
                                @Override
                                public void onBack() {
                                  cancelDownload();
                                  upgradeDialog.showDownloadCancel();
                                }

                                @Override
                                public void onRedownload() {
                                  startUpgrade(newVersion.newestVersionNo, newVersion.url);
                                  upgradeDialog.showDownloading();
                                }

                                @Override
                                public void onExit() {
                                  cancelDownload();
                                  MyApplication.getInstance().exitApp();
                                }

                                @Override
                                public void onInstall() {
                                  // Installs the file reported by the download listener's done().
                                  ApkUtil.installApk(
                                          WelcomeActivity.this, Constant.AUTHORITIES, apkFile);
                                }
                              });
                  upgradeDialog.show();
                  // The download starts at once alongside the dialog; return skips the welcome
                  // media, so the screen waits on the dialog.
                  startUpgrade(newVersion.newestVersionNo, newVersion.url);
                  return;
                }
              }
              // 无需升级时加载视频
              loadWelcomeData();
            },
            throwable -> {
              throwable.printStackTrace();
              showNetError();
            }));
  }

  private File apkFile;
  private DownloadManager downloadManager;
  private AppUpgradeDialog upgradeDialog;

  /** 开始升级流程 */
  private void startUpgrade(int newestVersionNo, String apkFilePath) {
    // Stops any previous download first: cancelDownload stops DownloadService and deletes the APK
    // named by the previous apkName before the new name is set below.
    cancelDownload();

    UpdateConfiguration configuration =
        new UpdateConfiguration()
            .setShowBgdToast(false)
            .setJumpInstallPage(false)
            //下载监听
            .setOnDownloadListener(
                new OnDownloadListener() {
                  /** 开始下载了 */
                  @Override
                  public void start() {
                    if (upgradeDialog != null) {
                      upgradeDialog.showDownloading();
                    }
                  }

                  @Override
                  public void downloading(int max, int progress) {
                    if (upgradeDialog != null) {
                      // The library reports (max, progress), and the dialog takes them in the
                      // opposite order.
                      upgradeDialog.updateProgress(progress, max);
                    }
                  }

                  /** 下载完成了 */
                  @Override
                  public void done(File file) {
                    // Kept for onInstall.
                    apkFile = file;
                    // 弹窗提示安装
                    if (upgradeDialog != null) {
                      upgradeDialog.showDownloadComplete();
                    }
                  }

                  /** 下载已被取消 */
                  @Override
                  public void cancel() {
                    if (upgradeDialog != null) {
                      upgradeDialog.showDownloadCancel();
                    }
                    // Cancel and error both drop the partial APK and show the dialog's cancelled
                    // state.
                    deleteApk();
                  }

                  @Override
                  public void error(Exception e) {
                    e.printStackTrace();
                    if (upgradeDialog != null) {
                      upgradeDialog.showDownloadCancel();
                    }
                    deleteApk();
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.welcome_upgrade_fail),
                            Toast.LENGTH_SHORT)
                        .show();
                  }
                });
    // The name carries the target version, e.g. 15 gives "app_update_15.apk"; deleteApk looks for
    // this name under the data dir.
    apkName = "app_update_"+newestVersionNo+".apk";
    downloadManager = DownloadManager.getInstance(this);
    downloadManager
            .setApkName(apkName)
            .setApkUrl(apkFilePath)
            .setSmallIcon(R.drawable.apps_icon)
            .setShowNewerToast(false)
            .setConfiguration(configuration)
            .download();
  }

  /** 提醒重试错误的对话框 */
  private SimpleDialog errorDialog;
  /** 检测网络是否可用 */
  private boolean checkNetwork() {
    boolean netConnected = NetUtils.isNetworkConnected(this);
    return netConnected;
  }

  private void showNetError() {
    // Built once and reused; it cannot be cancelled, so the user must choose exit or retry, and
    // both listeners are set again on each show.
    if (errorDialog == null) {
      errorDialog = new SimpleDialog(this, getResources().getString(R.string.loading_net_error));
      errorDialog.setCancelable(false);
    }

    errorDialog.setCancelListener(this::onErrorExit).setConfirmListener(this::onErrorRetry).show();
  }

  /** 跳出应用 */
  private void onErrorExit(View view) {
    cancelDownload();
    MyApplication.getInstance().exitApp();
  }

  /** 重新获取网络数据 */
  private void onErrorRetry(View view) {
    // 尝试区获取网络数据之前 先确保网络连接完成
    if (checkNetwork()) {
      // Online retries immediately; offline defers the check until the activity next resumes.
      checkVersion();
    } else {
      needCheckVersionAgain = true;
    }
  }
  /**
   * 取消下载
   */
  private void cancelDownload() {
    if (downloadManager != null) {
      // Order matters: the listener is cleared before cancel so the cancel callback does not
      // update the dialog, then the manager is released and dropped.
      downloadManager.getConfiguration().getOnDownloadListener().clear();
      downloadManager.cancel();
      downloadManager.release();
      downloadManager = null;
    }

    // Runs even when no manager exists, so any running DownloadService is stopped and the file
    // removed.
    stopService(new Intent(this, DownloadService.class));
    deleteApk();
  }

  /**本次升级的apkName*/
  private String apkName;

  private void deleteApk() {
  // Without a download this session, it targets the current version's name, e.g. version code 12
  // gives app_update_12.apk, the name an earlier upgrade to this version would have used.
  if(TextUtils.isEmpty(apkName)) {
    apkName = "app_update_" + AppUtils.getVersionCode(this)+".apk";
  }
    File file =
        new File(DataPathManager.getDataDir(WelcomeActivity.this).getPath() + "/" + apkName);
    boolean fileExist = file.exists();
    // A missing file is logged as a failure as well; both outcomes log at error level.
    if (fileExist && file.delete()) {
      Log.e("Upgrade", "删除升级apk成功，mApkName = " + apkName);
    } else {
      Log.e("Upgrade", "删除升级apk失败，mApkName = " + apkName);
    }
  }

  /**
   * 加载欢迎页面视频
   */
  private void loadWelcomeData() {
    deleteApk();
    loadIntroVideo();
  }

  /** 广告页面视频 */
  private void loadIntroVideo() {
    RequestManager.getInstance()
        .getHomepageVideos(
            new BaseObserver<List<ProductIntruVideoBean>>() {
              @SuppressLint("CheckResult")
              @Override
              protected void onSuccess(BaseEntity<List<ProductIntruVideoBean>> result)
                  throws Exception {
                final List<ProductIntruVideoBean> productIntruVideoBeans = result.getData();
                // Needs more than three entries: index 1 is the brand logo stored under
                // "brand_logo", index 2 the image and index 3 the video, and index 0 is not read.
                // With three or fewer, no extras are added, but the countdown still starts.
                if (productIntruVideoBeans.size() > 3) {
                  if (productIntruVideoBeans.get(1) != null
                      && !TextUtils.isEmpty(productIntruVideoBeans.get(1).getFileUrl())) {
                    String coachBrandUrl = productIntruVideoBeans.get(1).getFileUrl();
                    SPUtils.getInstance().put("brand_logo", coachBrandUrl);
                  }

                  final ProductIntruVideoBean imageBean = productIntruVideoBeans.get(2);
                  final ProductIntruVideoBean videoBean = productIntruVideoBeans.get(3);
                  final LoadingInternetBean loadingInternetBean = new LoadingInternetBean();
                  if (imageBean != null && videoBean != null) {
                    loadingInternetBean.setImgUrl(imageBean.getFileUrl());
                    String videoUrl = videoBean.getFileUrl();
                    loadingInternetBean.setVideoUrl(videoUrl);
                    // The extra is put with the original URL and put again if the cached URL
                    // replaces it, so the intent holds the final state.
                    intent.putExtra("internet_test_image_url", loadingInternetBean);

                    HttpProxyCacheServer cacheServer = MyApplication.getProxyCacheServer(context);
                    // A cached video is played through the cache server's proxy URL and flagged as
                    // cached.
                    if (cacheServer.isCached(videoUrl)) {
                      /* 如果有缓存就切换到缓存的链接 */
                      loadingInternetBean.setVideoUrl(cacheServer.getProxyUrl(videoUrl));
                      loadingInternetBean.setVideoCache(true);
                      intent.putExtra("internet_test_image_url", loadingInternetBean);
                    }
                  }
                }

                // 启动服务监听网络
                startCountdown();
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
                // A transport error shows the retry dialog; onFailure only sets the fallback
                // background and starts no countdown, while onCodeError sets it and starts the
                // countdown without extras.
                showNetError();
              }

              @Override
              protected void onFailure(ApiException e) throws Exception {
                backgroundImage.setBackgroundResource(R.drawable.a01_background);
              }

              @Override
              protected void onCodeError(BaseEntity<List<ProductIntruVideoBean>> t)
                  throws Exception {
                super.onCodeError(t);
                backgroundImage.setBackgroundResource(R.drawable.a01_background);
                startCountdown();
              }
            });
  }

  private void startCountdown() {
    // 5000 ms with 1000 ms ticks that do nothing; only onFinish matters.
    long delayTime = 5000L;
    // 启动网络检查服务 倒计时结束后跳转
    startService(new Intent(WelcomeActivity.this, NetCheckService.class));
    countDownTimer =
        new CountDownTimer(delayTime, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {}

          @Override
          public void onFinish() {
            UIManager.startIntentAndFinish(WelcomeActivity.this, intent);
          }
        }.start();
  }

  @Override
  protected void onStop() {
    // Cancelled so the screen does not navigate while stopped; start() in onRestart restarts the
    // full 5 seconds.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onStop();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (countDownTimer != null) {
      countDownTimer.start();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  public void finish() {
    // Any path through finish() stops the download and deletes the APK.
    cancelDownload();
    super.finish();
  }
}
