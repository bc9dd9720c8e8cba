// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.service.DownloadService;
import com.azhon.appupdate.utils.Constant;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds one download (URL, file name, configuration) and starts {@link DownloadService} for it.
 * The file goes to the app's external cache dir (else its cache dir).
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String apkUrl = "";
    private String apkName = "";
    private int smallIcon = -1;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean cancelled;
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        Constant.AUTHORITIES = this.context.getPackageName() + ".fileProvider";
    }

    /** The manager, created on the first call. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** The current manager, or null after release(). */
    public static synchronized DownloadManager getInstance() {
        return instance;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public String getApkName() {
        return apkName;
    }

    /** Icon for a download notification; this stand-in posts no notification. */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /** Toast for "already newest" in a version check; no version is given here, so none is made. */
    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public UpdateConfiguration getConfiguration() {
        return configuration;
    }

    public File getDownloadPath() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Starts the download service unless a download runs already. */
    public void download() {
        if (downloading || apkUrl == null || apkUrl.isEmpty() || apkName == null || apkName.isEmpty()) {
            return;
        }
        cancelled = false;
        downloading = true;
        context.startService(new Intent(context, DownloadService.class));
    }

    /** Stops the running download; its listeners hear cancel(). */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Drops this manager: getInstance(Context) makes a new one. */
    public void release() {
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Called by the service when it stops, successfully or not. */
    public void setDownloadFinished() {
        downloading = false;
    }

    /** Runs event on the main thread for each listener (a copy, so listeners may be cleared meanwhile). */
    public void dispatch(final ListenerEvent event) {
        final ArrayList<OnDownloadListener> listeners = new ArrayList<>(configuration.getOnDownloadListener());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnDownloadListener listener : listeners) {
                    if (configuration.getOnDownloadListener().contains(listener)) {
                        event.send(listener);
                    }
                }
            }
        });
    }

    public interface ListenerEvent {
        void send(OnDownloadListener listener);
    }
}
