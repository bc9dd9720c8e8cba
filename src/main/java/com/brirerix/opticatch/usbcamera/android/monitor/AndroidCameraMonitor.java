/*
 * Lists the built-in cameras afresh on every query, keeping those whose facing is in the filter
 * list, and hands cameras to the USB-style connect listener. Filter and list calls lock their own
 * list and copy it, so callers may use them from different threads. mConnected remembers which
 * cameras were already given to the listener, so a repeated request skips onAttach. After destroy,
 * filter and list calls throw IllegalStateException, while requestPermission returns true without
 * calling back.
 */
package com.brirerix.opticatch.usbcamera.android.monitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.serenegiant.usb.IDeviceMonitor;
import com.serenegiant.usb.USBMonitor;
import com.brirerix.opticatch.usbcamera.constant.CameraApiLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Device monitor over the built-in cameras. The filters are lens facings
 * (Camera.CameraInfo.CAMERA_FACING_BACK / CAMERA_FACING_FRONT); with no filter every camera is
 * listed. "Permission" is the CAMERA runtime permission; a granted request connects the device
 * through the listener (onAttach, then onConnect with no control block).
 */
public class AndroidCameraMonitor implements IDeviceMonitor<Integer, AndroidCameraDevice> {
    private static final String TAG = "AndroidCameraMonitor";

    private final Context mContext;
    @CameraApiLevel
    private final int mApiLevel;
    /**
     * Declared with the raw listener type in the constructor, so the assignment is an unchecked
     * conversion, which the suppression on the constructor covers.
     */
    private final USBMonitor.OnDeviceConnectListener<AndroidCameraDevice, Object> mListener;
    private final List<Integer> mFilters = new ArrayList<>();
    private final List<AndroidCameraDevice> mConnected = new ArrayList<>();
    /**
     * Volatile because requestPermission reads it without taking any lock.
     */
    private volatile boolean mDestroyed;

    @SuppressWarnings("unchecked")
    public AndroidCameraMonitor(Context context, @CameraApiLevel int apiLevel,
                                USBMonitor.OnDeviceConnectListener listener) {
        // Keeps the application context when there is one, so the monitor does not hold on to the
        // passed activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mApiLevel = apiLevel;
        mListener = listener;
    }

    private void checkDestroyed() throws IllegalStateException {
        if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
        }
    }

    /**
     * Connects the device when the CAMERA permission is held and returns false; otherwise reports
     * onCancel and returns true (the caller then offers the chooser again).
     */
    @Override
    public boolean requestPermission(AndroidCameraDevice device) {
        // A destroyed monitor or a null device gets the same return value as a refusal, but no
        // listener call.
        if (mDestroyed || device == null) {
            return true;
        }
        if (!hasPermission(device)) {
            if (mListener != null) {
                mListener.onCancel(device);
            }
            return true;
        }
        boolean createNew;
        // contains goes through AndroidCameraDevice.equals, so a fresh instance with an already
        // connected camera id counts as connected. That second request reaches onConnect with
        // createNew false and no onAttach.
        synchronized (mConnected) {
            createNew = !mConnected.contains(device);
            if (createNew) {
                mConnected.add(device);
            }
        }
        // Listener calls happen after the lock is released, so a callback that calls back into
        // this monitor cannot block on mConnected.
        if (mListener != null) {
            if (createNew) {
                mListener.onAttach(device);
            }
            mListener.onConnect(device, null, createNew);
        }
        return false;
    }

    @Override
    public void addDeviceFilter(Integer facing) throws IllegalStateException {
        checkDestroyed();
        synchronized (mFilters) {
            // Duplicates are kept; removeDeviceFilter(Integer) removes only one occurrence, while
            // the list form removes all of them.
            mFilters.add(facing);
        }
    }

    @Override
    public void addDeviceFilter(List<Integer> facings) throws IllegalStateException {
        checkDestroyed();
        synchronized (mFilters) {
            mFilters.addAll(facings);
        }
    }

    @Override
    public void setDeviceFilter(Integer facing) throws IllegalStateException {
        // A null facing becomes a one-element list holding null, which matches no camera facing.
        setDeviceFilter(Collections.singletonList(facing));
    }

    @Override
    public void setDeviceFilter(List<Integer> facings) throws IllegalStateException {
        checkDestroyed();
        synchronized (mFilters) {
            mFilters.clear();
            mFilters.addAll(facings);
        }
    }

    @Override
    public void removeDeviceFilter(Integer facing) throws IllegalStateException {
        checkDestroyed();
        synchronized (mFilters) {
            mFilters.remove(facing);
        }
    }

    @Override
    public void removeDeviceFilter(List<Integer> facings) throws IllegalStateException {
        checkDestroyed();
        synchronized (mFilters) {
            mFilters.removeAll(facings);
        }
    }

    /**
     * Disconnects every connected camera through the listener, then refuses further use.
     */
    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        List<AndroidCameraDevice> connected;
        synchronized (mConnected) {
            // Copies and clears under the lock, then reports outside it, so each device is
            // disconnected only once.
            connected = new ArrayList<>(mConnected);
            mConnected.clear();
        }
        if (mListener != null) {
            for (AndroidCameraDevice device : connected) {
                mListener.onDisconnect(device, null);
            }
        }
    }

    @Override
    public int getDeviceCount() throws IllegalStateException {
        // Runs a full enumeration and filtering just to count.
        return getDeviceList().size();
    }

    @Override
    public List<AndroidCameraDevice> getDeviceList() throws IllegalStateException {
        List<Integer> filters;
        synchronized (mFilters) {
            // Works on a copy, so a filter change made during enumeration cannot alter this
            // result.
            filters = new ArrayList<>(mFilters);
        }
        return getDeviceList(filters);
    }

    @Override
    public List<AndroidCameraDevice> getDeviceList(List<Integer> facings) throws IllegalStateException {
        checkDestroyed();
        List<AndroidCameraDevice> all = listCameras();
        // Null or empty means no filter. With [CAMERA_FACING_FRONT], a back camera "0" and a front
        // camera "1" reduce to just "1".
        if (facings == null || facings.isEmpty()) {
            return all;
        }
        List<AndroidCameraDevice> result = new ArrayList<>();
        for (AndroidCameraDevice device : all) {
            if (facings.contains(device.getFacing())) {
                result.add(device);
            }
        }
        return result;
    }

    @Override
    public List<AndroidCameraDevice> getDeviceList(Integer facing) throws IllegalStateException {
        // A null facing gives no filter at all, unlike setDeviceFilter(null), so every camera is
        // returned.
        return getDeviceList(facing != null ? Collections.singletonList(facing) : null);
    }

    @Override
    public Iterator<AndroidCameraDevice> getDevices() {
        return getDeviceList().iterator();
    }

    @Override
    public boolean hasPermission(AndroidCameraDevice device) throws IllegalStateException {
        // The device argument is ignored; one app-wide permission covers every camera.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * At LEGACY_LEVEL (or below API 21) the cameras of android.hardware.Camera, ids "0".."n-1";
     * otherwise the ids of CameraManager, each marked for camera2 when its hardware level meets
     * the configured one (STABLE: better than LEGACY; FEATURE: FULL or LEVEL_3).
     */
    private List<AndroidCameraDevice> listCameras() {
        List<AndroidCameraDevice> list = new ArrayList<>();
        if (mApiLevel == CameraApiLevel.LEGACY_LEVEL || Build.VERSION.SDK_INT < 21) {
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                // The camera1 index becomes the id, and camera2 use is always false on this path.
                list.add(new AndroidCameraDevice(String.valueOf(i), info.facing, false));
            }
            return list;
        }
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer lens = c.get(CameraCharacteristics.LENS_FACING);
                // Anything other than a back lens, including a missing value or an external lens,
                // is reported as front.
                int facing = lens != null && lens == CameraMetadata.LENS_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                Integer hw = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // A missing hardware level is treated as LEGACY, which makes camera2 false at
                // either level. For example, a LIMITED camera gets true under the else branch but
                // false under FEATURE_LEVEL.
                int level = hw != null ? hw : CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                boolean camera2;
                if (mApiLevel == CameraApiLevel.FEATURE_LEVEL) {
                    camera2 = level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                            || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3;
                } else {
                    camera2 = level != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                }
                list.add(new AndroidCameraDevice(id, facing, camera2));
            }
        } catch (CameraAccessException e) {
            // An access failure part-way returns the cameras read so far, possibly none, instead
            // of throwing.
            Log.w(TAG, "listCameras", e);
        }
        return list;
    }
}
