/*
 * Wraps a USB camera behind the ICameraWrapper contract by joining a device monitor, which reports
 * attach, connect and disconnect events, to a multi-surface camera handler, which opens the device
 * and drives preview, capture and recording. Callers run initialize first, then requestPermission;
 * the monitor's onConnect callback sets the connected flag and opens the camera, and only then
 * will startPreview pass its check. Each public operation checks state on the caller's thread,
 * then queues the handler call on one background executor, so the calls run one at a time in the
 * order they were made. Callbacks to the app are reposted to the main looper.
 */
package com.brirerix.opticatch.usbcamera.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.IDeviceMonitor;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.ICameraHandler;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;
import com.brirerix.opticatch.usbcamera.android.handler.AndroidCameraHandlerMultiSurface;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraMonitor;
import com.brirerix.opticatch.usbcamera.constant.CameraApiLevel;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also acts as the parent of the camera selection dialog, which reports the chosen device back
 * through onDialogResult.
 */
public class AndroidCameraWrapper implements CameraDialog.CameraDialogParent<AndroidCameraDevice>, ICameraWrapper<AndroidCameraDevice> {
    @CameraApiLevel
    private int mCameraApiLevel;
    /**
     * Taken from SystemUtil at construction and handed to both the monitor and the handler in
     * initialize.
     */
    private Context mContext;
    private boolean mIsInitialized = false;
    /**
     * Written only by the monitor callbacks onConnect and onDisconnect; isConnected also needs a
     * live handler, so after destroy it reads false even if this flag is still true.
     */
    private boolean mIsConnected = false;
    private AndroidCameraHandlerMultiSurface mAndroidCameraHandler;
    private AndroidCameraMonitor mAndroidCameraMonitor;
    private IPreViewResultListener mPreViewResultListener;
    private IUsbDeviceConnectListener mUsbDeviceConnectListener;
    private IUVCCameraAuthListener mCameraAuthListener;
    private Handler mHandler;//UI主线程
    /**
     * A single thread means queued camera calls never overlap; for example, setPreviewSize
     * followed by startPreview always runs in that order.
     */
    private ExecutorService mExecutor;//相机操作线程

    /**
     * The main-looper Handler can be built from any thread because it names the looper explicitly;
     * the executor is made once here and reused across initialize/destroy cycles.
     */
    public AndroidCameraWrapper(@CameraApiLevel int cameraApiLevel) {
        mCameraApiLevel = cameraApiLevel;
        this.mContext = SystemUtil.getApplication();
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void initialize() throws NotInvokeException {
        if (isInitialized()) {
            throw new NotInvokeException("initialize:fail; reason:AndroidCamera is initialed");
        }
        //设置USB设备连接监听器
        this.mAndroidCameraMonitor = new AndroidCameraMonitor(mContext, mCameraApiLevel, mOnDeviceConnectListener);
        this.mAndroidCameraHandler = AndroidCameraHandlerMultiSurface.createHandler(mContext);
        this.mIsInitialized = true;
    }

    @Override
    public void destroy() throws NotInvokeException {
        if (!isInitialized()) {
            throw new NotInvokeException("destroy:fail; reason:AndroidCamera is not initialed");
        }
        if (mAndroidCameraHandler != null) {
            // The field is nulled before the runnable runs, so the runnable must capture its own
            // reference.
            final AndroidCameraHandlerMultiSurface handler = mAndroidCameraHandler;
            mAndroidCameraHandler = null;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handler.release();
                }
            });
        }
        if (mAndroidCameraMonitor != null) {
            final AndroidCameraMonitor cameraMonitor = mAndroidCameraMonitor;
            mAndroidCameraMonitor = null;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cameraMonitor.destroy();
                }
            });
        }
        this.mIsInitialized = false;
        mPreViewResultListener = null;
        mCameraAuthListener = null;
    }

    @Override
    public List<AndroidCameraDevice> getDeviceList() {
        if (mAndroidCameraMonitor != null) {
            return mAndroidCameraMonitor.getDeviceList();
        }
        return null;
    }

    @Override
    public void requestPermission(IUVCCameraAuthListener mCameraAuthListener) throws NotInvokeException {
        if (isConnected()) {
            throw new NotInvokeException("requestPermission:fail; reason:AndroidCamera is connected");
        }
        this.mCameraAuthListener = mCameraAuthListener;
        List<AndroidCameraDevice> deviceList = getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            if (deviceList.size() == 1) {
                AndroidCameraDevice device = deviceList.get(0);
                // The monitor is non-null here because getDeviceList returned a list, and it does
                // so only when the monitor exists.
                if (mAndroidCameraMonitor.requestPermission(device)) {
                    if (this.mCameraAuthListener != null) {
                        this.mCameraAuthListener.onCameraDialogNeedShow(this);
                    }
                } else {
                    if (mCameraAuthListener != null) {
                        mCameraAuthListener.onCameraSelected(device);
                    }
                }
            } else {
                if (mCameraAuthListener != null) {
                    mCameraAuthListener.onCameraDialogNeedShow(this);//需要显示摄像头选择列表
                }
            }
        } else {
            if (mCameraAuthListener != null) {
                mCameraAuthListener.onCameraNotFound();//没有摄像头信息
            }
        }
    }

    @Override
    public void onDialogResult(boolean canceled, AndroidCameraDevice uvcDevice) {//实现CameraDialogParent的回调
        if (!canceled && mCameraAuthListener != null) {
            mCameraAuthListener.onCameraSelected(uvcDevice);
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public boolean isConnected() {
        return this.mAndroidCameraHandler != null && this.mIsConnected;
    }

    @Override
    public boolean isOpened() {
        // Opened is tracked by the handler, separately from connected; a device can be connected
        // before the handler finishes opening it.
        return this.mAndroidCameraHandler != null && this.mAndroidCameraHandler.isOpened();
    }

    @Override
    public void captureStill(final String path, final ICaptureListener listener) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || !isPreviewing()) {
            throw new NotInvokeException("captureStill:fail; reason:AndroidCamera is not initialized or not previewing");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.captureStill(path, listener);
            }
        });
    }

    @Override
    public boolean isRecording() {
        if (this.mAndroidCameraHandler != null) {
            return this.mAndroidCameraHandler.isRecording();
        }
        return false;
    }

    @Override
    public void startRecording(final RecordParams params, final IEncodeResultListener listener) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || !isPreviewing()) {
            throw new NotInvokeException("startRecording:fail; reason:AndroidCamera is not initialized or not previewing");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.startRecording(params, listener);
            }
        });
    }

    @Override
    public void stopRecording() throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || !isRecording()) {
            throw new NotInvokeException("stopRecording:fail; reason:AndroidCamera is not initialized or not recording");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.stopRecording();
            }
        });
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        if (this.mAndroidCameraHandler != null && isOpened()) {
            return this.mAndroidCameraHandler.getSupportedPreviewSizes();
        }
        return null;
    }

    @Override
    public void setPreviewSize(final int width, final int height) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || isPreviewing()) {
            throw new NotInvokeException("setPerviewSize:fail; reason:AndroidCamera is not initialized or previewing");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setPreviewSize(width, height);
            }
        });
    }

    @Override
    public void startPreview() throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || !isConnected()) {
            throw new NotInvokeException("startPreview:fail; reason:AndroidCamera is not initialized or not permissoin");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.startPreview();
            }
        });
    }

    @Override
    public void stopPreview() throws NotInvokeException {
        if (this.mAndroidCameraHandler == null || !isPreviewing()) {
            throw new NotInvokeException("stopPreview:fail; reason:AndroidCamera is not initialized or not previewing");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.stopPreview();
            }
        });
    }

    @Override
    public boolean isPreviewing() {
        if (this.mAndroidCameraHandler != null) {
            return this.mAndroidCameraHandler.isPreviewing();
        }
        return false;
    }

    @Override
    public void setCameraMirror(final int mirrorType) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:AndroidCamera is not initialized");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setCameraMirror(mirrorType);
            }
        });
    }

    @Override
    public void setPreviewMirror(final int mirrorType) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:AndroidCamera is not initialized");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setPreviewMirror(mirrorType);
            }
        });
    }

    @Override
    public void setPreviewSurfaceScaleType(final int id, final int scaleType,
                                           final int surfaceWidth, final int surfaceHeight)
            throws NotInvokeException {
        if (this.mAndroidCameraHandler == null) {
            throw new NotInvokeException("setPreviewSurfaceScaleType:fail; reason:AndroidCamera is not initialized");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setPreviewSurfaceScaleType(id, scaleType, surfaceWidth, surfaceHeight,null);
            }
        });
    }

    @Override
    public void addPreviewSurface(final int id, final Surface surface, final boolean isRecordable) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:AndroidCamera is not initialized");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.addSurface(id, surface, isRecordable);
            }
        });
    }

    @Override
    public void removePreviewSurface(final int id) throws NotInvokeException {
        if (this.mAndroidCameraHandler == null) {
            throw new NotInvokeException("removePreviewSurface:fail; reason:AndroidCamera is not initialized");
        }
        final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.removeSurface(id);
            }
        });
    }

    @Override
    public int getPreviewWidth() {
        if (this.mAndroidCameraHandler != null) {
            return this.mAndroidCameraHandler.getWidth();
        }
        return 0;
    }

    @Override
    public int getPreviewHeight() {
        if (this.mAndroidCameraHandler != null) {
            return this.mAndroidCameraHandler.getHeight();
        }
        return 0;
    }

    @Override
    public void setUsbDeviceConnectListener(IUsbDeviceConnectListener listener) {
        this.mUsbDeviceConnectListener = listener;
    }

    @Override
    public void setPreViewResultListener(IPreViewResultListener listener) {
        this.mPreViewResultListener = listener;
        if (this.mAndroidCameraHandler != null) {
            final AndroidCameraHandlerMultiSurface handler = this.mAndroidCameraHandler;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handler.setOnPreViewResultListener(mPreViewResultListener);
                }
            });
        }
    }

    @Override
    public ICameraHandler getCameraHandler() {
        return mAndroidCameraHandler;
    }

    @Override
    public IDeviceMonitor getDeviceMonitor() {
        return mAndroidCameraMonitor;
    }

    /**
     * Bridges monitor events to the app. onConnect and onDisconnect act on the handler directly on
     * whatever thread delivers the callback, not on the executor. Each app callback is posted to
     * the main looper and checks its listener again inside the runnable, because destroy or a
     * setter may clear or replace it between the post and the run.
     */
    private USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener<AndroidCameraDevice, Object>() {
        @Override
        public void onAttach(final AndroidCameraDevice device) {
            if (mUsbDeviceConnectListener != null && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbDeviceConnectListener != null) {
                            mUsbDeviceConnectListener.onAttach(device);
                        }
                    }
                });
            }
        }

        @Override
        public void onDettach(final AndroidCameraDevice device) {
            if (mUsbDeviceConnectListener != null && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbDeviceConnectListener != null) {
                            mUsbDeviceConnectListener.onDettach(device);
                        }
                    }
                });
            }
        }

        @Override
        public void onConnect(final AndroidCameraDevice device, final Object ctrlBlock, final boolean createNew) {
            // The flag is set before the camera opens, so isConnected reads true even if the
            // handler has no device open yet.
            mIsConnected = true;
            final AndroidCameraHandlerMultiSurface cameraHandler = mAndroidCameraHandler;
            if (cameraHandler != null) {//打开摄像头
                // The preview result listener is attached before open, so it is already in place
                // when the device is opened.
                cameraHandler.setOnPreViewResultListener(mPreViewResultListener);
                cameraHandler.open(device);
            }
            // This is posted before the USB onConnect callback below, and the main looper runs
            // them in that order.
            if (mCameraAuthListener != null && mHandler != null) {//权限回调
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraAuthListener != null) {
                            mCameraAuthListener.onCameraAuthGranted(device);
                        }
                    }
                });
            }
            if (mUsbDeviceConnectListener != null && mHandler != null) {//USB已连接回调
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbDeviceConnectListener != null) {
                            mUsbDeviceConnectListener.onConnect(device, ctrlBlock, createNew, true);
                        }
                    }
                });
            }
        }

        @Override
        public void onDisconnect(final AndroidCameraDevice device, final Object ctrlBlock) {
            // Cleared before close, so startPreview fails its check from this point on.
            mIsConnected = false;
            final AndroidCameraHandlerMultiSurface cameraHandler = mAndroidCameraHandler;
            if (cameraHandler != null) {//关闭摄像头
                cameraHandler.close();
            }
            if (mUsbDeviceConnectListener != null && mHandler != null) {//USB关闭回调
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbDeviceConnectListener != null) {
                            mUsbDeviceConnectListener.onDisconnect(device, ctrlBlock, true);
                        }
                    }
                });
            }
        }

        @Override
        public void onCancel(final AndroidCameraDevice device) {
            if (mUsbDeviceConnectListener != null && mHandler != null) {//取消回调
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUsbDeviceConnectListener != null) {
                            mUsbDeviceConnectListener.onCancel(device);
                        }
                    }
                });
            }
        }
    };
}
