package com.brirerix.opticatch.usbcamera.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access to the application, the activity in front, and the attached UVC cameras.
 * init must run first (UVCCameraHelper.init does it); before that getApplication returns null.
 */
public class SystemUtil {
    private static Application sApplication;
    private static WeakReference<Activity> sCurrentActivity;

    private SystemUtil() {
    }

    /**
     * Keeps the application and starts tracking the activity in front. Calling it again with the
     * same application does not register a second tracker.
     */
    public static synchronized void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new WeakReference<>(activity);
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
                // Only forgets the activity if it is still the one recorded.
                if (sCurrentActivity != null && sCurrentActivity.get() == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The activity last created or resumed and not yet destroyed, or null.
     */
    public static Activity getCurrentActivity() {
        WeakReference<Activity> ref = sCurrentActivity;
        return ref != null ? ref.get() : null;
    }

    /**
     * Attached USB devices that carry a video-class (UVC) interface, or report the video class
     * themselves. Empty, never null, when nothing matches or there is no USB service.
     */
    public static List<UsbDevice> getUVCCameraList() {
        List<UsbDevice> list = new ArrayList<>();
        if (sApplication == null) {
            return list;
        }
        UsbManager usbManager = (UsbManager) sApplication.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return list;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (isVideoDevice(device)) {
                list.add(device);
            }
        }
        return list;
    }

    private static boolean isVideoDevice(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }
}
