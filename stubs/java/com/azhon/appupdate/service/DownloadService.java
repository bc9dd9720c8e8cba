// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.ApkUtil;
import com.azhon.appupdate.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of {@link DownloadManager} on a worker thread with HttpURLConnection,
 * telling the listeners start, progress (max, bytes so far), done/cancel/error, then stops.
 */
public class DownloadService extends Service {
    private volatile boolean destroyed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DownloadManager manager = DownloadManager.getInstance();
        if (manager == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Only a toast marks the background download in this stub. The library also posts a
        // download progress notification, which is on by default, and this stub never posts one.
        if (manager.getConfiguration().isShowBgdToast()) {
            Toast.makeText(this, "Downloading in the background", Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(manager);
            }
        }, "apk-download").start();
        return START_NOT_STICKY;
    }

    private void download(final DownloadManager manager) {
        final File apk = new File(manager.getDownloadPath(), manager.getApkName());
        manager.dispatch(l -> l.start());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(manager.getApkUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            final int max = connection.getContentLength();
            int progress = 0;
            int lastPercent = -1;
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (manager.isCancelled() || destroyed) {
                        stopped = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    progress += n;
                    int percent = max > 0 ? (int) (progress * 100L / max) : progress / 8192;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final int now = progress;
                        manager.dispatch(l -> l.downloading(max, now));
                    }
                }
            }
            if (stopped) {
                apk.delete();
                manager.dispatch(l -> l.cancel());
            } else {
                manager.dispatch(l -> l.done(apk));
                if (manager.getConfiguration().isJumpInstallPage()) {
                    ApkUtil.installApk(this, Constant.AUTHORITIES, apk);
                }
            }
        } catch (final Exception e) {
            apk.delete();
            manager.dispatch(l -> l.error(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            manager.setDownloadFinished();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
