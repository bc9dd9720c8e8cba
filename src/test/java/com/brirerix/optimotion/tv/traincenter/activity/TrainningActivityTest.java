/*
 * Robolectric tests that follow a training session from SportActivity through TrainningActivity to
 * TrainningFinishActivity, with every member preference written in setUp from the server's first
 * member of "demo-uuid". Media duration comes from the ShadowMediaPlayer provider set by clipsOf.
 * Heart-rate bands are simulated by feeding a fake LE scan result and shadowed GATT services, then
 * pushing measurement notifications through the GATT callback. Interactive mode also needs a front
 * camera, an H.264 encoder shadow and granted permissions, after which camera frames are fed by
 * hand while the video plays. Tests wait on screens with AppHost.until or poll AppHost.next, and
 * use Thread.sleep where the app's timers or uploads run on real time.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.dialog.LoadingDialog;
import com.brirerix.optimotion.tv.global.util.DataPathManager;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.base.util.BigDecimalUtil;
import com.brirerix.optimotion.tv.traincenter.adapter.FinishPagerAdapter;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogAdjusting;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogError;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogPause;
import com.brirerix.optimotion.tv.traincenter.fragment.TrainningFinishFragment;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.UUID;

/** Training from SportActivity's start: normal and interactive runs, the finish pages, the band and the trial limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainningActivityTest {
    /**
     * Standard Bluetooth UUIDs: the Heart Rate service and its measurement characteristic, the
     * Battery service, and the descriptor a client writes to enable notifications.
     */
    private static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HR_MEASURE = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears state kept from an earlier test before the app is pointed at the server.
        AppHost.forget();
        app = AppHost.pointAtServer();
        // As the start chain saves the family and UserCenterActivity saves the selected member.
        SPUtils sp = SPUtils.getInstance();
        sp.putString("account_code", "F1000");
        sp.putInt("member_level", 1);
        sp.putString("operator_account", "demo-uuid");
        sp.putString("hardware_code", "02:00:00:00:00:00");
        // The first member the server lists for "demo-uuid" becomes the selected member;
        // BandScanActivity later saves its heart MAC onto it.
        SaveMemberAccountResult m = MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET("demo-uuid")
                .blockingFirst().getData().get(0);
        sp.put("cur_member_code", m.getMemberCode());
        sp.put("cur_member_nick", m.getNickname());
        sp.put("cur_member_age", m.getAge());
        sp.put("cur_user_weight", m.getWeight());
        sp.put("cur_member_avator", m.getPicUrl());
        sp.put("cur_member_sex", m.getSex());
        MUserInfoManager.getInstance().save(m);
    }

    /** The clips play as long as the course says its videos last. */
    private static void clipsOf(int ms) {
        // Every media source gets the same duration and no preparation delay, so a 180000 argument
        // makes each clip last three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private Activity sport(String courseId) throws Exception {
        Activity sport = AppHost.start(new Intent(app, SportActivity.class).putExtra("courseId", courseId));
        AppHost.run(1500);
        return sport;
    }

    /** Start button; without a band the tip dialog is answered with "continue". */
    private TrainningActivity start(Activity sport) throws Exception {
        return start(sport, R.id.tv_start);
    }

    private TrainningActivity start(Activity sport, int button) throws Exception {
        sport.findViewById(button).performClick();
        AppHost.run(300);
        Dialog tip = ShadowDialog.getLatestDialog();
        // With a band already paired no tip appears, and the latest dialog may be an older one
        // that is no longer showing.
        if (tip != null && tip.isShowing()) {
            // Either button may carry the "continue" text, so both are checked and only the one
            // that matches is clicked.
            for (int id : new int[]{R.id.btn_confirm, R.id.btn_cancle}) {
                TextView b = tip.findViewById(id);
                if (b != null && b.getText().toString().equals(sport.getString(R.string.sport_notband_continue))) {
                    b.performClick();
                }
            }
        }
        // Waits up to 3 s for the training screen and fails the cast if another activity comes up.
        return (TrainningActivity) AppHost.until(TrainningActivity.class, 3000);
    }

    /** The course check's free-play dialog: "try out". */
    private static void tryOut() throws Exception {
        AppHost.run(1000);
        // Assumes the latest dialog is the free-play prompt; its cancel button is the "try out"
        // choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        AppHost.run(1000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The finish page's tab at index, shown (as the tab bar selects it) and its view. */
    private static View page(Activity finish, int index) throws Exception {
        ViewPager pages = finish.findViewById(R.id.vp);
        // Selecting the item makes the pager create that page's fragment, which has no view until
        // then.
        pages.setCurrentItem(index);
        AppHost.run(4000);
        return ((FinishPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    @Test
    public void normalRunEndsOnFinishPageWithItsFigures() throws Exception {
        clipsOf(180000);
        TrainningActivity train = start(sport("1"));
        AppHost.run(5000);
        // the camera score panel is for camera mode only: it does not cover the video here
        assertTrue(!train.findViewById(R.id.layout_right).isShown());
        // A media pause key pauses training and opens DialogPause, the dialog whose next, last and
        // continue buttons are used below.
        train.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause instanceof DialogPause && pause.isShowing());
        AppHost.snapshot(train, "train-normal-pause");
        // Each switch of video runs the course check again, so tryOut answers its prompt before
        // the index is read.
        pause.findViewById(R.id.tv_next).performClick();
        tryOut();
        assertEquals(1, train.getVideoIndex());
        train.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        pause.findViewById(R.id.tv_last).performClick();
        tryOut();
        assertEquals(0, train.getVideoIndex());
        train.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        pause.findViewById(R.id.tv_continue).performClick();
        assertTrue(!pause.isShowing());
        // With 180 s clips the finish screen is awaited for up to 190 s.
        Activity finish = AppHost.until(TrainningFinishActivity.class, 190000);
        AppHost.run(2000);
        AppHost.snapshot(finish, "train-normal-finish");
        assertEquals("HIIT Starter", text(finish, R.id.tv_name));
        assertEquals("1", text(finish, R.id.tv_num));
        // The whole video plus the seconds played before switching videos.
        assertTrue(text(finish, R.id.tv_time).matches("0:03:0[5-9]"));
        assertTrue(finish.findViewById(R.id.tv_replay).getHeight() > 0);
        finish.findViewById(R.id.tv_replay).performClick();
        tryOut();
        assertTrue(finish.isFinishing());
        assertEquals(TrainningFinishFragment.RESULT_CODE_REPLAY, shadowOf(finish).getResultCode());
        // Hands the replay result back to the training screen, as the system would when the finish
        // screen closes, which restarts the video.
        shadowOf(train).receiveResult(shadowOf(train).getNextStartedActivityForResult().intent, TrainningFinishFragment.RESULT_CODE_REPLAY, null);
        AppHost.run(3000);
        assertTrue(((NiceVideoPlayer4) train.findViewById(R.id.nice_video_player)).isPlaying());
        RecyclerView recommended = finish.findViewById(R.id.rc_view);
        assertTrue(recommended.getAdapter().getItemCount() > 0);
    }

    /** A heart-rate measurement notified by the band: flags 0 and a uint8 bpm, or flags 1 and a uint16 bpm. */
    private static void beat(BluetoothGatt gatt, int bpm, boolean uint16) {
        BluetoothGattCharacteristic c = gatt.getService(HR_SERVICE).getCharacteristic(HR_MEASURE);
        // Multi-byte values are little-endian: 300 bpm as uint16 gives {1, 44, 1}, since 44 + 1 *
        // 256 = 300; 88 as uint8 gives {0, 88}.
        c.setValue(uint16 ? new byte[]{1, (byte) bpm, (byte) (bpm >> 8)} : new byte[]{0, (byte) bpm});
        // Calls the app's own callback directly, as if the band had sent a notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** The TV's Bluetooth switched on, with the location permissions a scan needs granted. */
    private BluetoothAdapter bluetoothOn() {
        // Location permissions are granted before the adapter is enabled, so the scan is not
        // stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * On BandScanActivity: the band (C0:FF:EE:00:00:01 with 0x180D/0x2A37), or another Bluetooth
     * device with only a battery service (C0:FF:EE:00:00:02), is offered to the scan, picked from the list and connected.
     */
    private static BluetoothGatt pair(BluetoothAdapter adapter, boolean heartRate) throws Exception {
        Activity scan = AppHost.controller().get();
        // The screen waits one second of real time (an Rx timer) before asking and scanning.
        for (int i = 0; i < 50 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            AppHost.run(500);
        }
        BluetoothDevice band = adapter.getRemoteDevice(heartRate ? "C0:FF:EE:00:00:01" : "C0:FF:EE:00:00:02");
        // The name is set before the scan result arrives, so the list entry can show it.
        shadowOf(band).setName(heartRate ? "HR Band" : "Speaker");
        // Exactly one scan callback is expected; a second registration would make this call fail.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -50, new byte[0]);
        AppHost.run(500);
        RecyclerView list = scan.findViewById(R.id.recycerview);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        AppHost.run(200);
        // The click makes the app call connectGatt, and that first connection is the one driven
        // below.
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(heartRate ? HR_SERVICE : BATTERY_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (heartRate) {
            BluetoothGattCharacteristic measure = new BluetoothGattCharacteristic(HR_MEASURE,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // The notify characteristic carries the client configuration descriptor, so the app
            // can write to it to turn notifications on.
            measure.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(measure);
        }
        // Services must be discoverable before the connection change, because the app discovers
        // services once connected.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppHost.run(500);
        return gatt;
    }

    @Test
    public void bandFoundConnectedSavedAndItsRateReachesTraining() throws Exception {
        clipsOf(180000);
        BluetoothAdapter adapter = bluetoothOn();
        Activity sport = sport("1");
        // The sport screen's controller is kept so AppHost.back can return to it after the scan
        // screen closes.
        ActivityController<? extends Activity> sportScreen = AppHost.controller();
        sport.findViewById(R.id.ll_heart).performClick();
        Activity scan = AppHost.next();
        assertTrue(scan instanceof BandScanActivity);
        BluetoothGatt gatt = pair(adapter, true);
        AppHost.snapshot(scan, "band-wait-rate");
        beat(gatt, 88, false);
        AppHost.run(500);
        AppHost.snapshot(scan, "band-saved");
        assertEquals("88", text(scan, R.id.tv_bit));
        // After the first valid beat the scan screen sets RESULT_OK and saves the band's MAC on
        // the member, as the server check below confirms.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        AppHost.run(500);
        assertEquals("C0:FF:EE:00:00:01", MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET("demo-uuid")
                .blockingFirst().getData().get(0).getHeartMac());
        scan.onBackPressed();
        TrainningActivity train = start(AppHost.back(sportScreen));
        AppHost.run(3000);
        beat(gatt, 96, true);
        AppHost.run(500);
        AppHost.snapshot(train, "band-training");
        assertEquals("96", text(train, R.id.tv_heart_beat));
        // Beats at 20 s intervals cover one minute of the three-minute clip.
        for (int bpm : new int[]{110, 140, 120}) {
            AppHost.run(20000);
            beat(gatt, bpm, true);
        }
        Activity finish = AppHost.until(TrainningFinishActivity.class, 150000);
        AppHost.run(1500);
        assertEquals(BandHelper.getInstance(app).getHeartRateManager().getTotalCalorie() + "", text(finish, R.id.tv_calorie));
        View heart = page(finish, 1);
        AppHost.snapshot(finish, "band-finish-heart");
        // 140 is the highest rate sent (96, 110, 140, 120).
        assertEquals("140", text(heart, R.id.tv_pie_1_info1));
        // Of a predicted maximum of 187, 96 and 110 bpm are warm-up (0-60 %) and none reached 83-91 %.
        int[] zones = BandHelper.getInstance(app).getHeartRateManager().getZoneCounts();
        // 140 / 187 is about 75 %, below the 83-91 % zone, so zone 3 stays empty while 96 and 110
        // fill zone 0.
        assertTrue(zones[0] > 0);
        assertEquals(0, zones[3]);
        // The band helper is a per-app singleton, so the link is closed for later tests.
        BandHelper.getInstance(app).disconnectDevice();
    }

    @Test
    public void deviceWithoutHeartRateServiceIsRefused() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        sport("1").findViewById(R.id.ll_heart).performClick();
        Activity scan = AppHost.next();
        pair(adapter, false);
        AppHost.run(500);
        // The toast the app shows when the chosen device lacks the heart-rate service.
        assertEquals("所选设备不是支持的心率手环", ShadowToast.getTextOfLatestToast());
        Dialog connecting = ShadowDialog.getLatestDialog();
        // The connecting dialog must have been shown and then closed.
        assertTrue(connecting instanceof LoadingDialog && !connecting.isShowing());
    }

    @Test
    public void trialOfUnpaidCourseStopsAtFiveMinutes() throws Exception {
        // Six-minute clips outlast the five-minute trial, so the stop must come from the trial
        // limit and not from the video ending.
        clipsOf(360000);
        Activity sport = sport("3");
        // The mode button plays the whole course as a trial; the start button would open the goods.
        TrainningActivity train = start(sport, R.id.rl_mode_normal);
        NiceVideoPlayer4 player = train.findViewById(R.id.nice_video_player);
        // 295 s into the trial the video still plays; after 8 s more (303 s in total) the
        // trial-end dialog must be up.
        AppHost.run(295000);
        assertTrue(player.isPlaying());
        AppHost.run(8000);
        Dialog end = ShadowDialog.getLatestDialog();
        AppHost.snapshot(train, "train-trial-end");
        assertEquals(train.getString(R.string.trainning_pay_course_trial_end), ((TextView) end.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue(player.isPaused());
        long stopped = player.getCurrentPosition();
        // The position must fall between 300000 and 302000 ms, i.e. within two seconds after five
        // minutes.
        assertTrue(stopped >= 300000 && stopped < 302000);
        end.findViewById(R.id.btn_confirm).performClick();
        // Confirming opens the goods page for course "3" and closes training.
        assertEquals("3", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
        assertTrue(train.isFinishing());
    }

    /** Course 1 started in interactive mode, the permissions it asks for allowed: calibration begins. */
    private TrainningActivity interactiveStart() throws Exception {
        clipsOf(180000);
        // The camera and storage permissions are asked for when the training starts.
        AppHost.installPermissionController();
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Robolectric's camera list starts empty, so one front-facing camera is registered at
        // index 0.
        ShadowCamera.addCameraInfo(0, info);
        // The TV's H.264 encoder takes whole 640x480 NV21 frames.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(
                640 * 480 * 3 / 2, 640 * 480 * 3 / 2, (in, out) -> out.put(in)));
        // A TV is never in touch mode: the D-pad moves the focus onto the interactive mode.
        new Instrumentation().setInTouchMode(false);
        Activity sport = sport("1");
        // Focus is put on the interactive mode before it is clicked, as the D-pad would leave it.
        sport.findViewById(R.id.rl_mode_interaction).requestFocus();
        AppHost.run(1000);
        TrainningActivity train = start(sport, R.id.rl_mode_interaction);
        AppHost.run(500);
        AppHost.allowPermissions(train);
        // Dropping the permission screen's intent from the queue keeps later next-started checks
        // from seeing it.
        shadowOf(app).getNextStartedActivity(); // the permission controller's screen, answered above
        AppHost.run(2000);
        return train;
    }

    /**
     * Course 1 in interactive mode from SportActivity, the permissions it asks for allowed, the
     * member calibrated by the camera's frames, then played to its end with a frame every half
     * second of video: the screen that comes next.
     */
    private Activity interactiveRun() throws Exception {
        TrainningActivity train = interactiveStart();
        Dialog adjusting = ShadowDialog.getLatestDialog();
        assertTrue(adjusting instanceof DialogAdjusting && adjusting.isShowing());
        // The user stands in front of the camera: frames at the camera's pace (one sent a second).
        for (int i = 0; i < 8 && adjusting.isShowing(); i++) {
            AppHost.previewFrame();
            AppHost.run(300);
            Thread.sleep(1000);
        }
        AppHost.snapshot(train, "train-interactive-calibrated");
        AppHost.run(3000);
        assertTrue(!adjusting.isShowing());
        NiceVideoPlayer4 player = train.findViewById(R.id.nice_video_player);
        assertTrue(player.isPlaying());
        assertTrue(train.findViewById(R.id.layout_right).isShown());
        Activity finish = null;
        // 2000 steps of 100 ms give a 200 s budget for the 180 s clip plus settlement.
        for (int i = 0; i < 2000 && finish == null; i++) {
            AppHost.run(100);
            // A frame goes out when the position falls in the first 100 ms of a half second: at
            // 1040 ms (remainder 40) one is sent, at 1260 ms none.
            if (player.isPlaying() && player.getCurrentPosition() % 500 < 100) {
                AppHost.previewFrame();
                Thread.sleep(60);
            } else if (!player.isPlaying()) {
                // The video has ended: settlement and the replay uploads answer in real time.
                Thread.sleep(100);
            }
            // About 90 s in, the score must have left its "--" placeholder, which shows the frames
            // were scored.
            if (i == 900) {
                AppHost.snapshot(train, "train-interactive-playing");
                assertTrue(!"--".equals(text(train, R.id.tv_score)));
            }
            // The loop ends on the first activity started after training.
            finish = AppHost.next();
        }
        return finish;
    }

    @Test
    public void interactiveRunCalibratesSendsFramesAndEndsOnScorePages() throws Exception {
        Activity finish = interactiveRun();
        assertTrue(finish instanceof TrainningFinishActivity);
        AppHost.run(3000);
        AppHost.snapshot(finish, "train-interactive-finish");
        FinishSettleBean settle = ((TrainningFinishActivity) finish).getSettleBean();
        // The member stayed in view the whole time, so the time score is the full 100.
        assertEquals(100, settle.timeScore);
        assertTrue(Integer.parseInt(settle.calorieVideo) > 0);
        assertEquals(settle.calorieVideo, text(finish, R.id.tv_calorie));
        ViewPager pages = finish.findViewById(R.id.vp);
        // The settlement is paged into six tabs; indexes 1, 2, 3 and 5 are checked below.
        assertEquals(6, pages.getAdapter().getCount());
        View score = page(finish, 1);
        AppHost.snapshot(finish, "train-interactive-score");
        assertEquals(BigDecimalUtil.formatOneDecimal(new BigDecimal(settle.totalScore)), text(score, R.id.tv_score));
        assertEquals("100%", text(score, R.id.tv_percent)); // the only one on this video's ranking
        assertTrue(AppHost.onScreen(score.findViewById(R.id.ctv_rank_num)));
        RecyclerView ranking = page(finish, 2).findViewById(R.id.rc_view);
        AppHost.snapshot(finish, "train-interactive-ranking");
        assertEquals(1, ranking.getAdapter().getItemCount());
        View noBand = page(finish, 3);
        AppHost.snapshot(finish, "train-interactive-no-band");
        assertTrue(AppHost.onScreen(noBand.findViewById(R.id.tv_buy)));
        View replays = page(finish, 5);
        AppHost.snapshot(finish, "train-interactive-replays");
        assertTrue(text(replays, R.id.tv_page).matches("1/\\d+"));
    }

    /** The camera goes while the member calibrates: the top bar shows it off and the error dialog tells. */
    @Test
    public void cameraLostDuringTrainingShowsOffInTheTopBar() throws Exception {
        TrainningActivity train = interactiveStart();
        View camera = train.findViewById(R.id.iv_camera);
        // Captures the camera icon as drawn while the camera is on, to compare with what is drawn
        // after it is lost.
        Bitmap on = AppHost.drawn(camera);
        UVCCameraHelper.getInstance().destroy();
        AppHost.run(1000);
        AppHost.snapshot(train, "train-interactive-camera-off");
        // The icon must be drawn differently once the helper is destroyed.
        assertFalse(on.sameAs(AppHost.drawn(camera)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogError);
    }

    @Test
    public void interactiveRunWhoseReplayClipsAreMissingStillEnds() throws Exception {
        // The clips cannot be saved: a file stands where their folder goes.
        assertTrue(new File(DataPathManager.getDataDir(app), "videos").createNewFile());
        assertTrue(interactiveRun() instanceof TrainningFinishActivity);
    }

    @Test
    public void bandPairedAgainFromTrainingErrorDialogStillReportsToTraining() throws Exception {
        clipsOf(240000);
        BluetoothAdapter adapter = bluetoothOn();
        // Course "2" with four-minute clips, started without a band.
        TrainningActivity train = start(sport("2"));
        ActivityController<? extends Activity> trainScreen = AppHost.controller();
        AppHost.run(3000);
        // The network drops: the error dialog also offers to fix the band.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the change makes the app see the network as
        // lost.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.run(500);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof DialogError && error.isShowing());
        // The band entry in the error dialog opens the scan screen.
        error.findViewById(R.id.layout_band).performClick();
        Activity scan = AppHost.next();
        assertTrue(scan instanceof BandScanActivity);
        beat(pair(adapter, true), 90, false);
        AppHost.run(500);
        scan.onBackPressed();
        AppHost.back(trainScreen);
        // Delivers the scan screen's RESULT_OK to training by hand, as the system would on return.
        shadowOf(train).receiveResult(new Intent(train, BandScanActivity.class), Activity.RESULT_OK, null);
        // The band drops while training: the training screen tells the user.
        shadowOf(adapter.getRemoteDevice("C0:FF:EE:00:00:01"))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.run(500);
        assertEquals(train.getString(R.string.trainning_band_error_desc), ShadowToast.getTextOfLatestToast());
    }
}
