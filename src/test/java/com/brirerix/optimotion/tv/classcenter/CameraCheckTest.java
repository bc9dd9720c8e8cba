/*
 * Robolectric tests on the TV configuration check the camera state shown on the course page. setUp
 * takes the first member from the member list and stores it as the current member. Each test then
 * opens SportActivity for course "1" and reads the camera icon by its resource id. With a back and
 * a front camera registered, the icon is the correct one and the count is 2. With no camera
 * registered, the icon is the wrong one, and pressing interactive mode shows the camera tip and
 * starts no activity.
 */
package com.brirerix.optimotion.tv.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.classcenter.utils.CameraCheckUtil;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The course page counts the TV's cameras (CameraCheckUtil over the camera module) before interactive mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class CameraCheckTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.pointAtServer();
        // The member the start chain and UserCenterActivity would have chosen.
        SaveMemberAccountResult m = MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET("demo-uuid")
                .blockingFirst().getData().get(0);
        // The member is written both to preferences and to the user manager, so either source
        // gives the same current member.
        SPUtils.getInstance().put("cur_member_code", m.getMemberCode());
        MUserInfoManager.getInstance().save(m);
    }

    private Activity sport() throws Exception {
        Activity sport = AppHost.start(new Intent(app, SportActivity.class).putExtra("courseId", "1"));
        AppHost.run(1500);
        return sport;
    }

    private static int iconOf(Activity sport) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon is
        // compared by id, not by pixels.
        return shadowOf(((ImageView) sport.findViewById(R.id.iv_cam)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void camerasAreCountedAndTheCameraIconIsGreen() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The back CameraInfo keeps its default facing; ids 0 and 1 make the two cameras that
        // getCameraCount is expected to report.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Activity sport = sport();
        assertEquals(R.drawable.correct_icon, iconOf(sport));
        assertEquals(2, CameraCheckUtil.getCameraCount());
    }

    @Test
    public void withoutCameraInteractiveModeIsRefused() throws Exception {
        // No camera is registered here, so this test relies on Robolectric's shadow camera list
        // starting empty.
        Activity sport = sport();
        assertEquals(R.drawable.wrong_icon, iconOf(sport));
        View interactive = sport.findViewById(R.id.rl_mode_interaction);
        // Focus comes before the click, because focusing the interactive tile switches the page
        // into that mode.
        interactive.requestFocusFromTouch();
        interactive.performClick();
        AppHost.run(500);
        assertEquals(sport.getString(R.string.sport_check_camera_tip), ShadowToast.getTextOfLatestToast());
        // A null here means the refusal started no new activity.
        assertNull(AppHost.next());
    }
}
