package com.brirerix.opticatch.usbcamera.android.monitor;

import android.hardware.Camera;

/**
 * One built-in camera as listed by AndroidCameraMonitor. Two devices are equal when their camera
 * ids are equal.
 */
public class AndroidCameraDevice {
    private final String mCameraId;
    /**
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    private final int mFacing;
    /**
     * Decided by the monitor from the configured api level and, for camera2, the device's
     * hardware level.
     */
    private final boolean mCanUseAndroidCamera2;

    public AndroidCameraDevice(String cameraId, int facing, boolean canUseAndroidCamera2) {
        mCameraId = cameraId;
        mFacing = facing;
        mCanUseAndroidCamera2 = canUseAndroidCamera2;
    }

    public String getCameraId() {
        return mCameraId;
    }

    public int getFacing() {
        return mFacing;
    }

    public boolean canUseAndroidCamera2() {
        return mCanUseAndroidCamera2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AndroidCameraDevice)) {
            return false;
        }
        String otherId = ((AndroidCameraDevice) o).mCameraId;
        return mCameraId == null ? otherId == null : mCameraId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return mCameraId != null ? mCameraId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AndroidCamera " + mCameraId
                + (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " (front)" : " (back)")
                + (mCanUseAndroidCamera2 ? " camera2" : " camera1");
    }
}
