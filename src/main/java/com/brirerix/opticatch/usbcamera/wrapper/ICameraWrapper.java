/*
 * Defines the camera operations the app uses: a lifecycle of initialize and destroy, device
 * listing and permission, preview control and sizing, still capture, recording, mirroring and
 * per-surface preview targets. The type parameter is the device type the implementation reports,
 * which AndroidCameraWrapper fixes to AndroidCameraDevice. Most methods declare
 * NotInvokeException, which AndroidCameraWrapper throws when a call comes in the wrong state.
 */
package com.brirerix.opticatch.usbcamera.wrapper;

import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.ICameraHandler;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;

import java.util.List;

/**
 * UVCCamera接口
 * @param <UsbDevice> 具体的device，UsbDevice/AndroidCameraDevice
 */
public interface ICameraWrapper<UsbDevice> {
    void initialize() throws NotInvokeException;

    void destroy() throws NotInvokeException;

    List<UsbDevice> getDeviceList() throws NotInvokeException;

    /**
     * The listener learns, on the caller's thread in AndroidCameraWrapper, whether no camera was
     * found, a dialog is needed, or a camera was selected.
     */
    void requestPermission(IUVCCameraAuthListener listener) throws NotInvokeException;

    boolean isInitialized();

    boolean isConnected();

    boolean isOpened();

    void captureStill(String path, ICaptureListener captureListener) throws NotInvokeException;//拍照

    boolean isRecording();

    void startRecording(RecordParams params, IEncodeResultListener onEncodeResultListener) throws NotInvokeException;//录像

    void stopRecording() throws NotInvokeException;

    List<Size> getSupportedPreviewSizes();

    void setPreviewSize(int previewWidth, int previewHeight) throws NotInvokeException;//设置分辨率

    void startPreview() throws NotInvokeException;//开始预览

    void stopPreview() throws NotInvokeException;

    boolean isPreviewing();

    void setCameraMirror(int mirrorType) throws NotInvokeException;//摄像头显示镜像
    @Deprecated
    void setPreviewMirror(int mirrorType) throws NotInvokeException;//预览镜像

    void setPreviewSurfaceScaleType(int surfaceId, int scaleType,
                                    int surfaceWidth, int surfaceHeight)
            throws NotInvokeException;

    /**
     * The id identifies the surface for later removal and scale changes.
     */
    void addPreviewSurface(int id, Surface surface, boolean isRecordable) throws NotInvokeException;

    void removePreviewSurface(int id) throws NotInvokeException;

    int getPreviewWidth();

    int getPreviewHeight();

    void setUsbDeviceConnectListener(IUsbDeviceConnectListener listener);

    void setPreViewResultListener(IPreViewResultListener listener);//设置预览数据返回监听器

    /**
     * AndroidCameraWrapper returns null here before initialize and after destroy.
     */
    ICameraHandler getCameraHandler();//获取当前的handler

}
