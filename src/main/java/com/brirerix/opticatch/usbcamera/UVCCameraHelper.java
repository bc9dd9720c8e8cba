/*
 * Holds one process-wide helper that fronts a single camera backend chosen from static
 * configuration. init must come first: it hands the context to SystemUtil and stores a concrete
 * camera type and API level, resolving AUTO_CAMERA by looking for attached UVC cameras.
 * getInstance then builds the helper lazily under double-checked locking and creates the wrapper
 * from those stored values. Once the helper exists, later init calls cannot change the type. Every
 * ICameraWrapper method is a plain pass-through, so state and call-order rules are the wrapper's.
 */
package com.brirerix.opticatch.usbcamera;

import android.content.Context;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.ICameraHandler;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;
import com.brirerix.opticatch.usbcamera.constant.CameraApiLevel;
import com.brirerix.opticatch.usbcamera.constant.CameraType;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;
import com.brirerix.opticatch.usbcamera.wrapper.AndroidCameraWrapper;
import com.brirerix.opticatch.usbcamera.wrapper.ICameraWrapper;
import com.brirerix.opticatch.usbcamera.wrapper.UVCCameraWrapper;

import java.util.List;

/**
 * Entry point of the camera module. init picks the camera type once per process: USB_CAMERA
 * uses UVCCameraWrapper, ANDROID_CAMERA uses AndroidCameraWrapper, AUTO_CAMERA picks USB when a
 * UVC camera is attached at init time and the built-in camera otherwise. Every instance call is
 * passed to that wrapper.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UVCCameraHelper implements ICameraWrapper<Object> {
    // While this is still AUTO_CAMERA, init has not resolved a type, and getInstance refuses to
    // build the helper.
    @CameraType
    private static int sCameraType = CameraType.AUTO_CAMERA;
    @CameraApiLevel
    private static int sCameraApiLevel = CameraApiLevel.LEGACY_LEVEL;
    // Volatile so the unlocked null check in getInstance sees a fully built helper published by
    // another thread.
    private static volatile UVCCameraHelper sInstance;

    // Fixed at construction; which implementation it holds depends only on sCameraType when
    // getInstance first ran.
    private final ICameraWrapper mWrapper;

    private UVCCameraHelper(ICameraWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * Must run before getInstance, normally from Application.onCreate. A second call only takes
     * effect if getInstance has not been called yet.
     */
    public static synchronized void init(Context context, @CameraType int cameraType,
                                         @CameraApiLevel int cameraApiLevel) {
        // Runs before the sInstance check, so every call still hands the context to SystemUtil
        // even when the type can no longer change.
        SystemUtil.init(context);
        if (sInstance != null) {
            return;
        }
        // AUTO is resolved from the cameras attached at this moment: an empty UVC list gives
        // ANDROID_CAMERA. So after init sCameraType is never AUTO_CAMERA, and a camera plugged in
        // later does not switch the type.
        if (cameraType == CameraType.AUTO_CAMERA) {
            cameraType = SystemUtil.getUVCCameraList().isEmpty()
                    ? CameraType.ANDROID_CAMERA : CameraType.USB_CAMERA;
        }
        sCameraType = cameraType;
        // Read only by getInstance, and used only for the built-in camera wrapper.
        sCameraApiLevel = cameraApiLevel;
    }

    /**
     * The type chosen by init; AUTO_CAMERA (0) before init.
     */
    @CameraType
    public static int getCameraType() {
        return sCameraType;
    }

    public static UVCCameraHelper getInstance() {
        if (sInstance == null) {
            synchronized (UVCCameraHelper.class) {
                if (sInstance == null) {
                    // Throws instead of choosing a type, because a stored AUTO_CAMERA can only
                    // mean init never ran.
                    if (SystemUtil.getApplication() == null || sCameraType == CameraType.AUTO_CAMERA) {
                        throw new IllegalStateException("UVCCameraHelper.init has not been called");
                    }
                    // Any type other than USB_CAMERA gets the built-in camera wrapper, which alone
                    // takes the API level.
                    ICameraWrapper wrapper = sCameraType == CameraType.USB_CAMERA
                            ? new UVCCameraWrapper() : new AndroidCameraWrapper(sCameraApiLevel);
                    sInstance = new UVCCameraHelper(wrapper);
                }
            }
        }
        // Once set, the same helper is returned for the life of the process; nothing here clears
        // sInstance.
        return sInstance;
    }

    @Override
    public void initialize() throws NotInvokeException {
        // This and every instance method below forward their arguments unchanged to mWrapper and
        // pass its results and NotInvokeException straight through.
        mWrapper.initialize();
    }

    @Override
    public void destroy() throws NotInvokeException {
        mWrapper.destroy();
    }

    @Override
    public List<Object> getDeviceList() throws NotInvokeException {
        return mWrapper.getDeviceList();
    }

    @Override
    public void requestPermission(IUVCCameraAuthListener listener) throws NotInvokeException {
        mWrapper.requestPermission(listener);
    }

    @Override
    public boolean isInitialized() {
        return mWrapper.isInitialized();
    }

    @Override
    public boolean isConnected() {
        return mWrapper.isConnected();
    }

    @Override
    public boolean isOpened() {
        return mWrapper.isOpened();
    }

    @Override
    public void captureStill(String path, ICaptureListener captureListener) throws NotInvokeException {
        mWrapper.captureStill(path, captureListener);
    }

    @Override
    public boolean isRecording() {
        return mWrapper.isRecording();
    }

    @Override
    public void startRecording(RecordParams params, IEncodeResultListener listener) throws NotInvokeException {
        mWrapper.startRecording(params, listener);
    }

    @Override
    public void stopRecording() throws NotInvokeException {
        mWrapper.stopRecording();
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        return mWrapper.getSupportedPreviewSizes();
    }

    @Override
    public void setPreviewSize(int previewWidth, int previewHeight) throws NotInvokeException {
        mWrapper.setPreviewSize(previewWidth, previewHeight);
    }

    @Override
    public void startPreview() throws NotInvokeException {
        mWrapper.startPreview();
    }

    @Override
    public void stopPreview() throws NotInvokeException {
        mWrapper.stopPreview();
    }

    @Override
    public boolean isPreviewing() {
        return mWrapper.isPreviewing();
    }

    @Override
    public void setCameraMirror(int mirrorType) throws NotInvokeException {
        mWrapper.setCameraMirror(mirrorType);
    }

    @Override
    @Deprecated
    public void setPreviewMirror(int mirrorType) throws NotInvokeException {
        mWrapper.setPreviewMirror(mirrorType);
    }

    @Override
    public void setPreviewSurfaceScaleType(int surfaceId, int scaleType, int surfaceWidth, int surfaceHeight)
            throws NotInvokeException {
        mWrapper.setPreviewSurfaceScaleType(surfaceId, scaleType, surfaceWidth, surfaceHeight);
    }

    @Override
    public void addPreviewSurface(int id, Surface surface, boolean isRecordable) throws NotInvokeException {
        mWrapper.addPreviewSurface(id, surface, isRecordable);
    }

    @Override
    public void removePreviewSurface(int id) throws NotInvokeException {
        mWrapper.removePreviewSurface(id);
    }

    @Override
    public int getPreviewWidth() {
        return mWrapper.getPreviewWidth();
    }

    @Override
    public int getPreviewHeight() {
        return mWrapper.getPreviewHeight();
    }

    @Override
    public void setUsbDeviceConnectListener(IUsbDeviceConnectListener listener) {
        mWrapper.setUsbDeviceConnectListener(listener);
    }

    @Override
    public void setPreViewResultListener(IPreViewResultListener listener) {
        mWrapper.setPreViewResultListener(listener);
    }

    @Override
    public ICameraHandler getCameraHandler() {
        return mWrapper.getCameraHandler();
    }
}
