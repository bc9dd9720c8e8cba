/*
 * Tests the first screen after launch under Robolectric on the TV configuration, with the app
 * pointed at a local server. The tests follow it to LoadingInternetActivity on a normal start, and
 * through a forced update whose APK is handed to a registered installer. They also cover a server
 * error and retry, a homepage media list refused by a proxy in front of the server, and Home
 * presses during the welcome and loading countdowns. Services the app starts are taken from the
 * shadow application and run by hand with Robolectric.buildService.
 */
package com.brirerix.optimotion.tv.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;

import android.widget.TextView;

import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.service.DownloadService;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.global.util.GlobalSettingManager;
import com.brirerix.optimotion.tv.index.activity.LoadingInternetActivity;
import com.brirerix.optimotion.tv.index.activity.WelcomeActivity;
import com.brirerix.optimotion.tv.index.bean.LoadingInternetBean;
import com.brirerix.optimotion.tv.index.dialog.AppUpgradeDialog;
import com.brirerix.optimotion.tv.index.service.NetCheckService;
import com.brirerix.optimotion.tv.view.CounterDownProgressView;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** WelcomeActivity: the version check, the speed test, the home media, then LoadingInternetActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest {

    @Test
    public void welcomeMeasuresSpeedAndHandsHomeMediaToLoadingInternet() throws Exception {
        Application app = AppHost.pointAtServer();
        AppHost.launch();
        Activity welcome = AppHost.until(WelcomeActivity.class, 2000);
        AppHost.run(1000);
        AppHost.snapshot(welcome, "welcome");
        // Robolectric records started services without running them, so the intent is taken and
        // the service is created and given one start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NetCheckService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NetCheckService.class, service).create().startCommand(0, 1);
        Activity loading = AppHost.until(LoadingInternetActivity.class, 8000);
        AppHost.run(1000);

        // Any of the three stored resolutions passes, so the test does not depend on the measured
        // speed.
        assertTrue(SPUtils.getInstance().getString("video_resolution").matches("1080|720|480"));
        assertTrue(SPUtils.getInstance().getString("brand_logo").endsWith("/media/brand-logo.png"));
        // The media URLs reach the loading screen as a serializable extra. Only their path ends
        // are checked, because the host part is the local server's.
        LoadingInternetBean media = (LoadingInternetBean) loading.getIntent()
                .getSerializableExtra(LoadingInternetActivity.INTERNET_TEST_IMAGE_URL);
        assertTrue(media.getImgUrl().endsWith("/media/loading.png"));
        assertTrue(media.getVideoUrl().endsWith("/media/intro.mp4"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void newerServerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = AppHost.pointAtServer();
        // This TV has version 1 installed; the server's newest is the manifest's version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        // The TV's package installer.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        // The filter matches an APK opened by content URI with ACTION_VIEW, so the app's install
        // intent resolves to this installer activity.
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("content");
        apks.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);
        AppHost.launch();
        Activity welcome = AppHost.until(WelcomeActivity.class, 2000);
        AppHost.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpgradeDialog && dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The download service is built and started by hand, as Robolectric only records the
        // start.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        AppHost.run(2000);

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_download_complete).getVisibility());
        AppHost.snapshot(welcome, "welcome-upgrade");
        // The update is forced: the chain waits on the dialog.
        AppHost.run(6000);
        assertEquals(null, AppHost.next());
        // OK is sent to the dialog's window rather than the activity, since the dialog holds the
        // install button.
        AppHost.key(dialog.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected APK file under the download path is compared by size with what the content
        // URI yields.
        File apk = new File(DownloadManager.getInstance().getDownloadPath(), "app_update_1485793.apk");
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The stream's available count is compared with the file length; the bytes themselves
            // are not read.
            assertEquals(apk.length(), in.available());
        }
    }

    @Test
    public void retryAfterServerErrorChecksVersionAgainAndGoesOn() throws Exception {
        Application app = AppHost.pointAtServer();
        // The server cannot be reached when the TV starts.
        GlobalSettingManager.getInstance().saveSettings(app, "127.0.0.1", "1", "", "");
        GlobalSettingManager.getInstance().applyHosts(app);
        AppHost.launch();
        AppHost.until(WelcomeActivity.class, 2000);
        AppHost.run(1000);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.loading_net_error), ((TextView) error.findViewById(R.id.tv_msg)).getText().toString());

        // The app is pointed back at the working server before the error dialog's confirm, so the
        // retried check can succeed.
        AppHost.pointAtServer();
        error.findViewById(R.id.btn_confirm).performClick();
        AppHost.until(LoadingInternetActivity.class, 8000);
    }

    @Test
    public void homepageMediaRefusedByTheServerStillGoesOn() throws Exception {
        Application app = AppHost.pointAtServer();
        String server = "http://127.0.0.1:" + AppHost.server();
        // In front of the stand-in: the homepage media list is answered with an error status.
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path except the homepage list is fetched from the local server with the same path
        // and query and returned unchanged, always under HTTP 200.
        front.createContext("/", exchange -> {
            byte[] body;
            if (exchange.getRequestURI().getPath().endsWith("setting/app/homepage/list")) {
                // The refusal sits in the JSON body under an HTTP 200 status.
                body = "{\"status\":1,\"code\":1,\"msg\":\"no homepage media\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                try (InputStream in = new URL(server + exchange.getRequestURI()).openStream()) {
                    body = in.readAllBytes();
                }
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        front.start();
        // Binding to port 0 let the system choose the front's port, and the app is aimed at that
        // port before launch.
        try {
            GlobalSettingManager.getInstance().saveSettings(app, "127.0.0.1", String.valueOf(front.getAddress().getPort()), "", "");
            GlobalSettingManager.getInstance().applyHosts(app);
            AppHost.launch();
            AppHost.until(LoadingInternetActivity.class, 8000);
        } finally {
            // stop(0) ends the front at once, even when the wait for the loading screen times out.
            front.stop(0);
        }
    }

    @Test
    public void leavingTheStartScreensAndComingBackGoesOn() throws Exception {
        AppHost.pointAtServer();
        AppHost.launch();
        AppHost.until(WelcomeActivity.class, 2000);
        AppHost.run(1000);
        // Home pressed during the welcome countdown, the app brought back 6 s later
        AppHost.controller().pause().stop();
        AppHost.run(6000);
        AppHost.controller().restart().resume();
        Activity loading = AppHost.until(LoadingInternetActivity.class, 8000);
        // and again during the loading page's 10 s network check
        AppHost.run(3000);
        AppHost.controller().pause().stop();
        AppHost.run(3000);
        AppHost.controller().restart().resume();
        // This brings loading to 3 + 3 + 10.5 = 16.5 s after it came up, with the stopped time in
        // between. The countdown ring must be running after the 10 s check.
        AppHost.run(10500);
        assertTrue(((CounterDownProgressView) loading.findViewById(R.id.pb_circle)).running);
    }
}
