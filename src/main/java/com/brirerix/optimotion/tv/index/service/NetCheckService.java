/*
 * Measures download throughput once and stores a video resolution of "1080", "720" or "480" in
 * SPUtils under "video_resolution". onCreate asks the server for a test-file URL, saves it, and
 * downloads the file on a background thread. Meanwhile a 13-second CountDownTimer samples the
 * received-byte counter about once a second and adds each rate to speedKb. The timer's onFinish
 * turns that sum into an average and picks the resolution. The timer itself, a finished download
 * or a failure can each call onFinish, and the speedStored flag lets only the first call count.
 */
package com.brirerix.optimotion.tv.index.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetCheckService extends Service{

    /**
     * Baseline kilobyte total and timestamp for the next sampleSpeed call. Each sample moves both
     * forward.
     */
    private long lastTotalKb;
    private long lastTime;
    private File speedTestFile;

    /**
     * Running sum of the per-second KB/s samples, which onFinish replaces with the average.
     */
    private long speedKb;
    private boolean speedStored;

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.getInstance().getSpeedUrl(new BaseObserver<String>() {
            @Override
            protected void onSuccess(BaseEntity<String> baseEntity) throws Exception {
                SPUtils.getInstance().put("check_net_speed_url",baseEntity.getData());
                downloadSpeedTestFile(baseEntity.getData());
            }

            @Override
            protected void onFailure(ApiException apiException) throws Exception {
                speedTimer.onFinish();
                stopSelf();
            }
        });

        // The baseline is taken before the timer starts, so the first tick measures from service
        // creation.
        lastTotalKb = getTotalRxKb();
        lastTime = System.currentTimeMillis();
        downloadStartTime = System.currentTimeMillis();

        speedTimer = new CountDownTimer(testDurationMs,1000) {
            @Override
            public synchronized void onTick(long millisUntilFinished) {
                long spd = sampleSpeed();
                // With ticks about one second apart, the sum approximates the kilobytes received.
                // For example, samples of 400, 500 and 600 give 1500.
                speedKb = speedKb + spd;
                Log.d("qqq","speed"+speedKb);
            }

            @Override
            public synchronized void onFinish() {
                if (speedStored)
                    return;
                speedStored = true;
                // A finished download divides the sum by its whole seconds: 1500 over 3400 ms
                // (costTime 3) gives 500. A download under one second gives costTime 0 and the top
                // tier. Otherwise the sum is averaged over the full test, speedKb * 1000 / 13000.
                if (downloadEndTime!=0){
                    long costTime = (downloadEndTime - downloadStartTime)/1000;
                    if (costTime == 0)
                        speedKb = Integer.MAX_VALUE;
                    else
                        speedKb = speedKb/costTime;
                }else {
                    speedKb *= 1000;
                    speedKb /= testDurationMs;
                }

                // 25*25 is 625 and 15*25 is 375. Above 625 KB/s chooses 1080, above 375 up to 625
                // chooses 720, and 375 or less chooses 480.
                if (speedKb>25*25){
                    SPUtils.getInstance().put("video_resolution","1080");
                }else if (speedKb>15*25){
                    SPUtils.getInstance().put("video_resolution","720");
                }else {
                    SPUtils.getInstance().put("video_resolution","480");
                }
                Log.d("qqq",SPUtils.getInstance().getString("video_resolution"));
            }
        }.start();
    }

    private CountDownTimer speedTimer;

    // 获取当前速度，单位KB/s
    private long sampleSpeed() {
        long nowTotalRcvKb = getTotalRxKb();
        long nowTs = System.currentTimeMillis();
        long speed = 0;
        // Skips zero-length intervals to avoid dividing by zero. For example, 1200 KB over 2000 ms
        // gives 1200*1000/2000 = 600 KB/s.
        if ( (nowTs - lastTime) != 0){
            speed = ((nowTotalRcvKb - lastTotalKb) * 1000 / (nowTs - lastTime));
        }
        lastTime = nowTs;
        lastTotalKb = nowTotalRcvKb;
        return speed;

    }

    // 获取通过网络接收的总流量
    private long getTotalRxKb() {
        // The unsupported check reads the app uid's counter, but the returned value is the
        // device-wide total of received bytes divided by 1024. It is 0 when the check fails.
        return (TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024));// 转为KB
    }

    private long downloadStartTime;
    /**
     * Written on the download thread and read in onFinish. It stays 0 unless the file finished
     * downloading.
     */
    private volatile long downloadEndTime;
    /**
     * Both the timer length and the divisor used when the download did not finish.
     */
    private long testDurationMs = 13*1000;

    private void downloadSpeedTestFile(String speedTestUrl) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ResponseBody body = null;
                FileOutputStream fos = null;
                try {
                    OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
                    // Any copy left from an earlier run is deleted before the new request.
                    if (speedTestFile!=null&&speedTestFile.exists())
                        speedTestFile.delete();
                    Request request = new Request.Builder()
                            .url(speedTestUrl)
                            .get()
                            .build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    body = response.body();
                    InputStream is = body.byteStream();
                    long total = body.contentLength();
                    System.out.println("qqq文件大小"+ total);
                    // Stored in the app's private files directory and overwritten on every run.
                    speedTestFile = new File(getFilesDir(), "netSpeedTest.mp4");
                    fos = new FileOutputStream(speedTestFile);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    // Recorded before calling onFinish so the average is taken over the download's
                    // own duration.
                    downloadEndTime = System.currentTimeMillis();
                    speedTimer.onFinish();
                    stopSelf();
                } catch (IOException e){
                    // On an IO failure, the sum collected so far is averaged over the full test
                    // length.
                    speedTimer.onFinish();
                    stopSelf();
                } finally {
                    if (body != null)
                        body.close();
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
        executorService.execute(runnable);
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks once the service is destroyed.
        speedTimer.cancel();
        super.onDestroy();
    }
}
