/*
 * Sets up the process-wide services when the app starts and tracks every open activity so they can
 * be finished together. onCreate runs the setup in order: camera helper, payment API, constants
 * and hosts, activity tracking, loading-dialog layout, screen scaling, requests, BLE, the WebView
 * data directory and the home receiver. The activities list is shared state: the lifecycle
 * callbacks add to it and remove from it, and the two finish methods empty it. A video proxy cache
 * server is built on first request and reused after that.
 */
package com.brirerix.optimotion.tv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.webkit.WebView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.base.component.HomeRecevier;
import com.brirerix.optimotion.tv.base.constant.AppConstants;
import com.brirerix.optimotion.tv.base.dialog.LoadingDialog;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.global.util.GlobalSettingManager;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.payment.ICommonApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.unit.Subunits;

public class MyApplication extends Application {

    /**
     * Live activities in creation order; it is null until onCreate runs, which is why the finish
     * methods check for null.
     */
    private List<Activity> activities;

    /**
     * Kept in a field so the finish methods can detach and re-attach this same callback object.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initUvcCamera();
        ICommonApi.setInstance(new ICommonApi.Builder()
                .setContext(this)
                .build());
        activities = new ArrayList<>();
        AppConstants.init(this, false);


        GlobalSettingManager.getInstance().applyHosts(this);

        registerActivityCallbacks();
        LoadingDialog.layoutId = R.layout.layout_loading;
        AutoSize.initCompatMultiProcess(getApplicationContext());
        AutoSizeConfig.getInstance()
                .setBaseOnWidth(false);
        AutoSizeConfig.getInstance().getUnitsManager()
                .setSupportDP(false)
                .setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
        ReqUtil.init();

        BandHelper.configureBle(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            WebView.setDataDirectorySuffix(processName + "remoteweb");
        }

        HomeRecevier.register(this);
    }

    private void initUvcCamera() {
        // Logs ANDROID_CAMERA when getCameraType() returns 2 and USB_CAMERA for any other value.
        UVCCameraHelper.init(this, 2, 1);
        Log.e("UVCCameraHelper", String.format("CameraType = %s",
                UVCCameraHelper.getCameraType() == 2 ? "ANDROID_CAMERA" : "USB_CAMERA"));
    }

    private HttpProxyCacheServer proxyCacheServer;

    /**
     * The context must belong to this application, or the cast fails with ClassCastException. The
     * first call builds the server and stores it on the application object; every later call
     * returns that same instance.
     */
    public static HttpProxyCacheServer getProxyCacheServer(Context context) {
        MyApplication mvpApp = (MyApplication) context.getApplicationContext();
        HttpProxyCacheServer proxy;
        if (mvpApp.proxyCacheServer == null) {
            proxy = mvpApp.createProxyCacheServer();
            mvpApp.proxyCacheServer = proxy;
        } else {
            proxy = mvpApp.proxyCacheServer;
        }

        return proxy;
    }

    private HttpProxyCacheServer createProxyCacheServer() {
        // The cache limit is in bytes: 100 * 1024 * 1024 = 104,857,600 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(100 * 1024 * 1024L)
                .build();
    }


    private void registerActivityCallbacks() {
        lifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Called for every activity in the process, so the list holds all created
                // activities that have not yet been destroyed or removed by a finish method.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("kk", "remove:" + activity.getClass().getSimpleName());
                // For an activity already removed by a finish method, this remove finds nothing
                // and leaves the list unchanged.
                activities.remove(activity);
            }

        };

        registerLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 结束所有的Activity
     */
    public synchronized void finishAllActivities() {
        if (activities != null) {
            // The callbacks are detached while the loop runs and re-attached when it ends. Each
            // activity is removed here by the iterator, so its later onActivityDestroyed has
            // nothing to remove.
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                Activity next = it.next();
                next.finish();
                it.remove();
            }
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }


    /**
     * 关闭所有的Activity，除指定的Activity以外
     */
    public synchronized void finishActivitiesExcept(String className) {
        // Activities are matched by simple class name, so every activity of that class stays open,
        // and one of another package with the same simple name stays too. className must be
        // non-null because equals is called on it.
        if (activities != null) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            Iterator<Activity> it = activities.iterator();
            while (it.hasNext()) {
                Activity next = it.next();
                if (!className.equals(next.getClass().getSimpleName())) {
                    next.finish();
                    it.remove();
                }
            }
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during the setup that onCreate runs.
        MultiDex.install(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        registerActivityLifecycleCallbacks(callbacks);
    }

    public void exitApp() {
        // Finishes through ActivityUtils rather than this class's own list, then ends the process.
        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
