/*
 * Tests the avatar photo screen under Robolectric on the TV configuration, with cameras registered
 * through ShadowCamera. The main test goes from launch to the photo screen and brings up the
 * preview surface. It survives a stop and restart, takes a still on OK and checks the saved PNG's
 * pixels. It then hears the posted avatar on EventBus, reads the upload back by URL and sees the
 * photo on CreateUser. Two shorter tests start the screen directly, with no camera and with two.
 * After each test the screen is torn down and AppHost's static current is cleared.
 */
package com.brirerix.optimotion.tv.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.index.activity.AgreementActivity;
import com.brirerix.optimotion.tv.index.activity.CreateUserActivity;
import com.brirerix.optimotion.tv.index.activity.ProductInstructionActivity;
import com.brirerix.optimotion.tv.index.activity.TakePhotoActivity;
import com.brirerix.optimotion.tv.index.bean.AvatorImageBean;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/**
 * The avatar photo: CreateUser → avatar → item 0 of the avatar dialog → TakePhotoActivity, which
 * opens the TV's camera through the camera module, previews, takes a still and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoTest {

    /** Hears the avatar the photo screen posts, as CreateUserActivity does. */
    public static class AvatarSeen {
        /**
         * Null until an AvatorImageBean is posted after registration; EventBus's default mode
         * delivers it on the posting thread.
         */
        AvatorImageBean bean;

        @Subscribe
        public void on(AvatorImageBean bean) {
            this.bean = bean;
        }
    }

    /**
     * Registers a camera with the given id and facing in Robolectric, so the platform camera API
     * reports it to the app.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** From the app's start to the photo screen, as a user goes; the CreateUser controller in [0]. */
    private static TakePhotoActivity openTakePhoto(ActivityController<?>[] createUser) throws Exception {
        AppHost.pointAtServer();
        AppHost.installPermissionController();
        AppHost.launch();
        AppHost.until(AgreementActivity.class, 30000).findViewById(R.id.iv_ok).performClick();
        AppHost.until(ProductInstructionActivity.class, 30000).findViewById(R.id.iv_ok).performClick();
        Activity create = AppHost.until(CreateUserActivity.class, 30000);
        // Read while CreateUser is on top; the test later brings this same controller back with
        // AppHost.back.
        createUser[0] = AppHost.controller();
        create.findViewById(R.id.iv_avator).performClick();
        AppHost.run(2000);
        // Child 0 of the avatar list is the entry that opens the photo screen.
        ViewGroup avatars = ShadowDialog.getLatestDialog().findViewById(R.id.rc_view);
        avatars.getChildAt(0).performClick();
        return (TakePhotoActivity) AppHost.until(TakePhotoActivity.class, 5000);
    }

    /**
     * The screen goes away as on the TV: its onStop releases the camera module, a static that
     * outlives the test, and AppHost forgets it.
     */
    @After
    public void leaveScreen() throws Exception {
        ActivityController<?> screen = AppHost.controller();
        // A screen that already finished and was destroyed during the test, such as after saving,
        // is not driven through the lifecycle again.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The private static field current is cleared by reflection, so the next test does not
        // find this screen's controller.
        Field current = AppHost.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        // Cameras added by one test would otherwise be seen by the next, including the no-camera
        // test.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void photoIsTakenUploadedAndBecomesTheAvatar() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<?>[] createUser = new ActivityController<?>[1];
        TakePhotoActivity photo = openTakePhoto(createUser);
        AppHost.allowPermissions(photo);
        AppHost.run(1000);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_right_icon).getVisibility());
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.text_error_to_gone).getVisibility());
        // The TextureView's surface comes up, as Android reports it.
        TextureView preview = photo.findViewById(R.id.surfaceview);
        // The listener the screen installed is called directly with the view's own size, as
        // Android would call it once the surface is ready.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
        AppHost.run(500);

        // The camera (Robolectric's) delivers a preview frame: a ramp, black left, white right.
        assertTrue(UVCCameraHelper.getInstance().isPreviewing());
        // Home pressed and the app brought back: the camera comes back with the screen
        AppHost.controller().pause().stop();
        // restart then resume replays the return from Home, and the next check shows the camera
        // previewing again.
        AppHost.controller().restart().resume();
        AppHost.run(1000);
        assertTrue(UVCCameraHelper.getInstance().isPreviewing());
        // The frame is delivered only after the restart, so the still comes from the reopened
        // camera.
        AppHost.previewFrame();
        AppHost.run(500);

        // The screen says "press OK to take the photo": the first OK does.
        AppHost.key(photo, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(3000);
        ImageView avatar = photo.findViewById(R.id.ffl_avator);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertEquals(photo.getString(R.string.takephoto_save), ((TextView) photo.findViewById(R.id.tv_save_shot)).getText().toString());
        AppHost.snapshot(photo, "takephoto-taken");
        // The still is the frame: dark on the left, light on the right, re-encoded as avator.png.
        File png = new File(Environment.getExternalStorageDirectory(), "drawable/avator.png");
        byte[] stored = Files.readAllBytes(png.toPath());
        Bitmap still = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(UVCCameraHelper.getInstance().getPreviewWidth(), still.getWidth());
        // getPixel packs ARGB, so & 0xff keeps the blue byte. Black 0xFF000000 gives 0 and white
        // 0xFFFFFFFF gives 255; the bounds 40 and 215 leave room for re-encoding.
        assertTrue((still.getPixel(5, still.getHeight() / 2) & 0xff) < 40);
        assertTrue((still.getPixel(still.getWidth() - 5, still.getHeight() / 2) & 0xff) > 215);

        // Registered only after the photo is taken, so seen.bean can hold only the avatar posted
        // by the save below.
        AvatarSeen seen = new AvatarSeen();
        EventBus.getDefault().register(seen);
        photo.findViewById(R.id.iv_save).performClick();
        AppHost.run(2000);
        assertTrue(photo.isFinishing());
        assertNotNull(seen.bean);
        assertEquals(png.getPath(), seen.bean.getPicPath());
        // The uploaded file is fetched back through its URL and must equal the PNG on disk byte
        // for byte.
        try (InputStream in = new URL(seen.bean.getPicUrl()).openStream()) {
            assertArrayEquals(stored, readAll(in));
        }

        Activity create = AppHost.back(createUser[0]);
        AppHost.run(2000);
        AppHost.snapshot(create, "takephoto-createuser-avatar");
        // Sampled 2 px from each edge at mid height with the same blue-byte bounds, so the avatar
        // shows the photo's dark-to-light ramp.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) create.findViewById(R.id.iv_avator)).getDrawable()).getBitmap();
        assertTrue((shown.getPixel(2, shown.getHeight() / 2) & 0xff) < 40);
        assertTrue((shown.getPixel(shown.getWidth() - 2, shown.getHeight() / 2) & 0xff) > 215);
    }

    @Test
    public void withoutCameraTheScreenShowsTheCameraErrorAndTakesNothing() throws Exception {
        AppHost.installPermissionController();
        // Started with the intent ActivityUtils.startActivity(TakePhotoActivity.class) builds.
        Activity photo = AppHost.start(new Intent(AppHost.pointAtServer(), TakePhotoActivity.class));
        AppHost.allowPermissions(photo);
        AppHost.run(1000);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_wrong_icon).getVisibility());
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.iv_right_icon).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.text_error_to_gone).getVisibility());
        // Save is pressed with nothing taken, and the avatar must stay hidden while the screen
        // stays open.
        photo.findViewById(R.id.iv_save).performClick();
        AppHost.run(1000);
        AppHost.snapshot(photo, "takephoto-no-camera");
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.ffl_avator).getVisibility());
        assertFalse(photo.isFinishing());
    }

    @Test
    public void withTwoCamerasTheOneChosenIsOpened() throws Exception {
        // Two registered cameras, back at id 0 and front at id 1, bring up a chooser instead of
        // opening one at once.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        AppHost.installPermissionController();
        Activity photo = AppHost.start(new Intent(AppHost.pointAtServer(), TakePhotoActivity.class));
        AppHost.allowPermissions(photo);
        AppHost.run(500);
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getCount());
        AppHost.snapshot(photo, "takephoto-chooser");
        // Item 1 of the list maps to camera id 1, which ShadowCamera then reports as the last
        // opened.
        shadowOf(chooser).clickOnItem(1);
        AppHost.run(1000);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_right_icon).getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(UVCCameraHelper.getInstance().isPreviewing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192 bytes is
        // appended as it is read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
