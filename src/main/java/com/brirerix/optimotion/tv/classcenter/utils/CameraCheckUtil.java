/*
 * Counts cameras for the camera type that UVCCameraHelper reports. Type 1 counts attached USB
 * devices, initializing the helper first if needed. Type 2 asks the platform camera API. Any other
 * type yields 0.
 */
package com.brirerix.optimotion.tv.classcenter.utils;

import android.hardware.Camera;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;

import java.util.List;

public class CameraCheckUtil {

    private CameraCheckUtil() {

    }

    public static int getCameraCount() {
        int count = 0;
        switch (UVCCameraHelper.getCameraType()) {
            // USB camera
            case 1:
                try {
                    if (!UVCCameraHelper.getInstance().isInitialized())
                        UVCCameraHelper.getInstance().initialize();
                    List<?> list = UVCCameraHelper.getInstance().getDeviceList();
                    // A null or empty device list leaves the count at 0.
                    if (list != null && list.size() > 0)
                        count = list.size();
                } catch (NotInvokeException e) {
                    // A helper that cannot be used is only printed, and the count stays 0.
                    e.printStackTrace();
                }
                break;
            // built-in camera
            case 2:
                count = Camera.getNumberOfCameras();
                break;
        }
        return count;
    }
}
