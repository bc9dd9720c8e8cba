package com.brirerix.optimotion.tv.traincenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.traincenter.activity.TrainningActivity;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogAdjusting;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


/**
 * Interactive training gets the camera's frames through the camera module: preview listener of
 * UVCCameraHelper → CameraHelper2 → ImgCaptureHandler2 (JPEG) → the pose stand-in's calibration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFramesTest {

    @Test
    public void cameraFramesCalibrateTheMemberAndTheCourseStarts() throws Exception {
        Application app = AppHost.pointAtServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The member the start chain and UserCenterActivity would have chosen.
        SaveMemberAccountResult m = MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET("demo-uuid")
                .blockingFirst().getData().get(0);
        SPUtils.getInstance().put("cur_member_code", m.getMemberCode());
        SPUtils.getInstance().putString("account_code", "F1000");
        SPUtils.getInstance().putInt("member_level", 1);
        MUserInfoManager.getInstance().save(m);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AppHost.installPermissionController();

        Activity sport = AppHost.start(new Intent(app, SportActivity.class).putExtra("courseId", "1"));
        AppHost.run(1500);
        View interactive = sport.findViewById(R.id.rl_mode_interaction);
        interactive.requestFocusFromTouch();
        AppHost.run(1000);
        interactive.performClick();
        AppHost.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick(); // no band: "continue"
        TrainningActivity train = (TrainningActivity) AppHost.until(TrainningActivity.class, 3000);
        AppHost.run(500);
        AppHost.allowPermissions(train);
        AppHost.run(3000);
        Dialog adjusting = ShadowDialog.getLatestDialog();
        assertTrue(adjusting instanceof DialogAdjusting && adjusting.isShowing());
        assertTrue(UVCCameraHelper.getInstance().isPreviewing());

        // Robolectric's camera delivers preview frames; ImgCaptureHandler2 sends one every half second.
        for (int k = 0; k < 10 && adjusting.isShowing(); k++) {
            AppHost.previewFrame();
            AppHost.run(600);
            Thread.sleep(500);
        }
        AppHost.snapshot(train, "frames-calibrated");
        assertFalse(adjusting.isShowing());
        assertTrue(((NiceVideoPlayer4) train.findViewById(R.id.nice_video_player)).isPlaying());
    }
}
