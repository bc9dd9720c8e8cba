package com.brirerix.optimotion.tv.classcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ImageView;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.constant.CameraApiLevel;
import com.brirerix.opticatch.usbcamera.constant.CameraType;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The camera module for a USB (UVC) camera: devices from UsbManager, kept to the module's device filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class UsbCameraCheckTest {

    private static UsbDevice device(String name, int deviceClass) {
        return new UsbDevice.Builder(name, 0x046d, 0x0825, deviceClass, 0, 0, "Logitech", name, "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, deviceClass == 14)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    private static void plugIn(Application app, UsbDevice device) throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        AppHost.run(500);
    }

    private static int iconOf(Activity sport) {
        return shadowOf(((ImageView) sport.findViewById(R.id.iv_cam)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void uvcCameraPluggedInIsListedAndCounted() throws Exception {
        Application app = AppHost.pointAtServer();
        // A TV set up for a USB camera (MyApplication asks for the built-in one).
        UVCCameraHelper.init(app, CameraType.USB_CAMERA, CameraApiLevel.LEGACY_LEVEL);
        SaveMemberAccountResult m = MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET("demo-uuid")
                .blockingFirst().getData().get(0);
        SPUtils.getInstance().put("cur_member_code", m.getMemberCode());
        MUserInfoManager.getInstance().save(m);
        Activity sport = AppHost.start(new Intent(app, SportActivity.class).putExtra("courseId", "1"));
        AppHost.run(1500);
        assertEquals(R.drawable.wrong_icon, iconOf(sport));

        // A keyboard of a camera maker is not a camera: the device filter keeps it out.
        plugIn(app, device("/dev/bus/usb/001/002", 3));
        assertEquals(R.drawable.wrong_icon, iconOf(sport));

        UsbDevice camera = device("/dev/bus/usb/001/003", 14);
        plugIn(app, camera);
        assertEquals(R.drawable.correct_icon, iconOf(sport));
        assertEquals(Collections.singletonList(camera), UVCCameraHelper.getInstance().getDeviceList());
    }
}
