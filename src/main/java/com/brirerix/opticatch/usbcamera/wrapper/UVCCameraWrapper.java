/*
 * Wraps a USB video camera behind the camera wrapper interface. initialize creates a USB monitor
 * and a camera handler. requestPermission picks a device that matches the filters and records it
 * as the device to authorize. When the monitor reports a connection for that device, the handler
 * is opened with its control block. Preview, capture, recording, mirror and surface calls check
 * state on the calling thread and throw NotInvokeException when the state is wrong; otherwise they
 * queue the handler call on one background thread. Listener callbacks are posted to the main
 * looper, and destroy releases the handler and the monitor on the same background queue.
 */
package com.brirerix.opticatch.usbcamera.wrapper;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IDeviceMonitor;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.ICameraHandler;
import com.serenegiant.usb.common.UVCCameraHandlerMultiSurface;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;
import com.brirerix.opticatch.usbcamera.R;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also acts as the parent of the camera selection dialog, which hands the chosen device back
 * through onDialogResult.
 */
public class UVCCameraWrapper
        implements CameraDialog.CameraDialogParent<UsbDevice>, ICameraWrapper<UsbDevice> {
    /**
     * Set together with mUVCCameraDevice only when the authorized device connects, and cleared
     * together with it on disconnect; isConnected requires both to be set.
     */
    private USBMonitor.UsbControlBlock mUVCCameraCtrlBlock;
    private UsbDevice mUVCCameraDevice;
    /**
     * The device chosen for authorization. Connect and disconnect events open or close the camera
     * only when the event's device equals this one.
     */
    private UsbDevice mUVCCameraDevice4Auth;
    /**
     * Null before initialize and after destroy; most operations check it and throw
     * NotInvokeException when it is null.
     */
    private UVCCameraHandlerMultiSurface mUVCCameraHandler;
    private USBMonitor mUSBMonitor;
    private IUsbDeviceConnectListener mUsbDeviceConnectListener;
    private IUVCCameraAuthListener mCameraAuthListener;
    private IPreViewResultListener mPreViewResultListener;
    /**
     * Guards creation and teardown of the monitor and handler, and the connection state changed by
     * connect and disconnect events.
     */
    private final Object mSync = new Object();
    private boolean mIsInitialized = false;
    /**
     * Receives the monitor's events and forwards each one to mUsbDeviceConnectListener on the main
     * thread; the authorized-device bookkeeping happens only in onConnect and onDisconnect.
     */
    private USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener<UsbDevice, USBMonitor.UsbControlBlock>() {
        @Override
        public void onAttach(UsbDevice device) {
            // The listener is checked both here and inside the runnable because it can be replaced
            // or cleared between posting and running; if no listener is set when the event
            // arrives, nothing is posted.
            if (null != mUsbDeviceConnectListener && null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mUsbDeviceConnectListener) {
                            mUsbDeviceConnectListener.onAttach(device);
                        }
                    }
                });
            }
        }

        @Override
        public void onDettach(UsbDevice device) {
            if (null != mUsbDeviceConnectListener && null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mUsbDeviceConnectListener) {
                            mUsbDeviceConnectListener.onDettach(device);
                        }
                    }
                });
            }
        }

        @Override
        public void onConnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            synchronized (mSync) {
                // Computed once and captured, so the posted callback reports the same flag even if
                // the authorization target changes before the runnable runs.
                final boolean isAuthUVCDevice = null != mUVCCameraDevice4Auth && mUVCCameraDevice4Auth.equals(device);
                if (isAuthUVCDevice) {
                    mUVCCameraDevice = device;
                    mUVCCameraCtrlBlock = ctrlBlock;

                    // The preview listener is attached before open is issued, so a handler opened
                    // through a connect event carries the listener last set with
                    // setPreViewResultListener.
                    if (null != mUVCCameraHandler) {
                        mUVCCameraHandler.setOnPreViewResultListener(mPreViewResultListener);
                        mUVCCameraHandler.open(mUVCCameraCtrlBlock);
                    }

                    // This grant callback is posted before the general onConnect callback below;
                    // both go to the same main-looper handler, so the listener sees the grant
                    // first.
                    if (mCameraAuthListener != null && null != mHandler) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCameraAuthListener != null) {
                                    mCameraAuthListener.onCameraAuthGranted(device);
                                }
                            }
                        });
                    }
                }

                // Every connection is forwarded, authorized or not, together with the flag telling
                // whether it was the authorization target.
                if (null != mUsbDeviceConnectListener && null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mUsbDeviceConnectListener) {
                                mUsbDeviceConnectListener.onConnect(device, ctrlBlock, createNew, isAuthUVCDevice);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDisconnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            synchronized (mSync) {
                final boolean isAuthUVCDevice = null != mUVCCameraDevice4Auth && mUVCCameraDevice4Auth.equals(device);
                // State is cleared before closing so isConnected already returns false while the
                // handler shuts the camera down.
                if (isAuthUVCDevice) {
                    mUVCCameraDevice = null;
                    mUVCCameraCtrlBlock = null;
                    synchronized (mSync) {
                        if (mUVCCameraHandler != null) {
                            mUVCCameraHandler.close();
                        }
                    }
                }

                // Disconnects of any device are forwarded, with the same authorization flag as in
                // onConnect.
                if (null != mUsbDeviceConnectListener && null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mUsbDeviceConnectListener) {
                                mUsbDeviceConnectListener.onDisconnect(device, ctrlBlock, isAuthUVCDevice);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onCancel(final UsbDevice device) {
            if (null != mUsbDeviceConnectListener && null != mHandler) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mUsbDeviceConnectListener) {
                            mUsbDeviceConnectListener.onCancel(device);
                        }
                    }
                });
            }
        }
    };

    /**
     * Callbacks go to the main looper through mHandler.
     */
    private Context mContext = SystemUtil.getApplication();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs every queued handler operation one at a time in submission
     * order, so setPreviewSize followed by startPreview runs in that order.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void initialize() throws NotInvokeException {
        // A second initialize throws instead of creating another monitor and handler.
        if (isInitialized()) {
            throw new NotInvokeException("initialize:fail; reason:UVCCamera is initialed");
        }

        synchronized (mSync) {
            mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
            // The handler exists before the monitor is registered, so a connect event arriving
            // right after register finds a non-null handler to open.
            mUVCCameraHandler = UVCCameraHandlerMultiSurface.createHandler(mContext, 1);
            mUSBMonitor.register();
            mIsInitialized = true;
        }
    }

    @Override
    public void destroy() throws NotInvokeException {
        if (!isInitialized()) {
            throw new NotInvokeException("destroy:fail; reason:UVCCamera is not initialed");
        }

        synchronized (mSync) {
            if (mUVCCameraHandler != null) {
                // The field is nulled at once under the lock, so later calls see no handler and
                // throw. The release itself runs on the executor after any operations already
                // queued.
                final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
                mUVCCameraHandler = null;
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.release();
                    }
                });
            }
            if (mUSBMonitor != null) {
                // Unregister and destroy run on the same queue, after the handler release queued
                // above.
                final USBMonitor usbMonitor = mUSBMonitor;
                mUSBMonitor = null;
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        usbMonitor.unregister();
                        usbMonitor.destroy();
                    }
                });
            }
            // Resetting the flag lets initialize be called again on this instance.
            mIsInitialized = false;
        }
        // Listeners are cleared so a later session does not report to callers from this one.
        mPreViewResultListener = null;
        mCameraAuthListener = null;
    }

    @Override
    public List<UsbDevice> getDeviceList() throws NotInvokeException {
        if (!isInitialized()) {
            throw new NotInvokeException("requestPermission:fail; reason:UVCCamera is not initialized");
        }
        // Null rather than an empty list is returned when no monitor exists, no device is attached
        // or no filter is found; callers check both null and size.
        List<UsbDevice> list = null;
        if (null != mUSBMonitor && mUSBMonitor.getDeviceCount() > 0) {
            // Filters are read from the XML resource on each call, and only attached devices that
            // match them are returned.
            List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
            if (null != filters && filters.size() > 0) {
                list = mUSBMonitor.getDeviceList(filters);
            }
        }
        return list;
    }

    @Override
    public void requestPermission(IUVCCameraAuthListener cameraAuthListener) throws NotInvokeException {
        // Refused while a device is connected; the target can only be chosen before connecting.
        if (isConnected()) {
            throw new NotInvokeException("requestPermission:fail; reason:AndroidCamera is connected");
        }
        // Stored before the lookup because it serves both the immediate callbacks here and the
        // later asynchronous grant and selection callbacks.
        mCameraAuthListener = cameraAuthListener;

        // 匹配设备列表
        List<UsbDevice> devices = getDeviceList();

        // 没有找到设备
        if (null == devices || devices.size() <= 0) {
            if (mCameraAuthListener != null) {
                mCameraAuthListener.onCameraNotFound();
            }
            return;
        }

        // 如果匹配到多个设备
        if (devices.size() > 1) {
            // With several matches no target is recorded here; the dialog chooses one and reports
            // it through onDialogResult.
            if (mCameraAuthListener != null) {
                mCameraAuthListener.onCameraDialogNeedShow(this);
            }
            return;
        }

        // 只匹配到一个设备
        final UsbDevice device = mUVCCameraDevice4Auth = devices.get(0);
        // Posted to the main thread. The monitor is read when the runnable runs, so a destroy in
        // between makes it return without doing anything. A true result leads to the dialog
        // callback and a false result to onCameraSelected.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final USBMonitor usbMonitor = mUSBMonitor;
                if (null == usbMonitor) {
                    return;
                }
                if (usbMonitor.requestPermission(device)) {
                    if (mCameraAuthListener != null) {
                        mCameraAuthListener.onCameraDialogNeedShow(UVCCameraWrapper.this);
                    }
                } else {
                    if (mCameraAuthListener != null) {
                        mCameraAuthListener.onCameraSelected(device);
                    }
                }
            }
        });
    }

    @Override
    public void onDialogResult(boolean canceled, UsbDevice usbDevice) {
        // A canceled dialog leaves the previous target unchanged and sends no callback.
        if (!canceled) {
            mUVCCameraDevice4Auth = usbDevice;
            if (mCameraAuthListener != null) {
                mCameraAuthListener.onCameraSelected(usbDevice);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public boolean isConnected() {
        return mUVCCameraDevice != null && mUVCCameraCtrlBlock != null;
    }

    @Override
    public boolean isOpened() {
        // False before initialize, because no handler exists then.
        return mUVCCameraHandler != null && mUVCCameraHandler.isOpened();
    }

    @Override
    public void captureStill(final String path, final ICaptureListener listener) throws NotInvokeException {
        // Checked on the calling thread when the call is made; the capture itself runs later on
        // the executor after any operations queued before it.
        if (null == mUVCCameraHandler || !isPreviewing()) {
            throw new NotInvokeException("captureStill:fail; reason:UVCCamera is not initialized or not previewing");
        }
        // Copied into a local so the runnable uses the handler present at call time even if
        // destroy nulls the field before it runs.
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.captureStill(path, listener);
            }
        });
    }

    @Override
    public boolean isRecording() {
        boolean ret = false;
        // False when the wrapper is not initialized.
        if (null != mUVCCameraHandler) {
            ret = mUVCCameraHandler.isRecording();
        }
        return ret;
    }

    @Override
    public void startRecording(final RecordParams params, final IEncodeResultListener listener)
            throws NotInvokeException {
        // Recording requires an active preview, as capture does.
        if (null == mUVCCameraHandler || !isPreviewing()) {
            throw new NotInvokeException("startRecording:fail; reason:UVCCamera is not initialized or not previewing");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.startRecording(params, listener);
            }
        });
    }

    @Override
    public void stopRecording() throws NotInvokeException {
        // Only allowed while isRecording reports true; otherwise it throws.
        if (null == mUVCCameraHandler || !isRecording()) {
            throw new NotInvokeException("stopRecording:fail; reason:UVCCamera is not initialized or not recording");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.stopRecording();
            }
        });
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        List<Size> sizes = null;
        // Null until the camera is opened, since the sizes come from the opened device.
        if (null != mUVCCameraHandler && isOpened()) {
            sizes = mUVCCameraHandler.getSupportedPreviewSizes();
        }
        return sizes;
    }

    @Override
    public void setPreviewSize(final int width, final int height) throws NotInvokeException {
        // Refused only while previewing. The size may be set before connection and is queued ahead
        // of a later startPreview.
        if (null == mUVCCameraHandler || isPreviewing()) {
            throw new NotInvokeException("setPerviewSize:fail; reason:UVCCamera is not initialized or previewing");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setPreviewSize(width, height);
            }
        });
    }

    @Override
    public void startPreview() throws NotInvokeException {
        // Requires a connected authorized device; isOpened is not checked here.
        if (null == mUVCCameraHandler || !isConnected()) {
            throw new NotInvokeException("startPreview:fail; reason:UVCCamera is not initialized or not permissoin");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.startPreview();
            }
        });
    }

    @Override
    public void stopPreview() throws NotInvokeException {
        if (null == mUVCCameraHandler || !isPreviewing()) {
            throw new NotInvokeException("stopPreview:fail; reason:UVCCamera is not initialized or not previewing");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.stopPreview();
            }
        });
    }

    @Override
    public boolean isPreviewing() {
        boolean ret = false;
        if (null != mUVCCameraHandler) {
            ret = mUVCCameraHandler.isPreviewing();
        }
        return ret;
    }

    @Override
    public void setCameraMirror(final int mirrorType) throws NotInvokeException {
        // Mirror settings only need an initialized wrapper, not a connection or a preview.
        if (null == mUVCCameraHandler) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:UVCCamera is not initialized");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setCameraMirror(mirrorType);
            }
        });
    }

    @Override
    public void setPreviewMirror(final int mirrorType) throws NotInvokeException {
        if (null == mUVCCameraHandler) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:UVCCamera is not initialized");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.setPreviewMirror(mirrorType);
            }
        });
    }

    @Override
    public void setPreviewSurfaceScaleType(final int surfaceId, final int scaleType,
                                           final int surfaceWidth, final int surfaceHeight) throws NotInvokeException {
        if (null == mUVCCameraHandler) {
            throw new NotInvokeException("setPreviewSurfaceScaleType:fail; reason:UVCCamera is not initialized");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The last argument is passed as null.
                handler.setPreviewSurfaceScaleType(surfaceId, scaleType, surfaceWidth, surfaceHeight, null);
            }
        });
    }

    @Override
    public void addPreviewSurface(final int surfaceId, final Surface surface, final boolean isRecordable) throws NotInvokeException {
        // Surfaces can be added before connecting; the call is queued like every other handler
        // operation.
        if (null == mUVCCameraHandler) {
            throw new NotInvokeException("addPreviewSurface:fail; reason:UVCCamera is not initialized");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.addSurface(surfaceId, surface, isRecordable);
            }
        });
    }

    @Override
    public void removePreviewSurface(final int surfaceId) throws NotInvokeException {
        if (null == mUVCCameraHandler) {
            throw new NotInvokeException("removePreviewSurface:fail; reason:UVCCamera is not initialized");
        }
        final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Removal is queued behind any add queued earlier for the same id, because both
                // run on the same thread.
                handler.removeSurface(surfaceId);
            }
        });
    }

    @Override
    public int getPreviewWidth() {
        // 0 when the wrapper is not initialized.
        int width = 0;
        if (null != mUVCCameraHandler) {
            width = mUVCCameraHandler.getWidth();
        }
        return width;
    }

    @Override
    public int getPreviewHeight() {
        int height = 0;
        if (null != mUVCCameraHandler) {
            height = mUVCCameraHandler.getHeight();
        }
        return height;
    }

    @Override
    public void setUsbDeviceConnectListener(IUsbDeviceConnectListener usbDeviceConnectListener) {
        // Only stored. Runnables already posted read the field when they run, so they use
        // whichever listener is set then.
        mUsbDeviceConnectListener = usbDeviceConnectListener;
    }

    @Override
    public void setPreViewResultListener(IPreViewResultListener previewResultListener) {
        // Kept so the next connect event can attach it again when it opens the camera.
        mPreViewResultListener = previewResultListener;
        if (mUVCCameraHandler != null) {
            final UVCCameraHandlerMultiSurface handler = mUVCCameraHandler;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, so the listener set most recently by
                    // then is the one applied.
                    handler.setOnPreViewResultListener(mPreViewResultListener);
                }
            });
        }
    }

    @Override
    public ICameraHandler getCameraHandler() {
        // Null before initialize and after destroy.
        return mUVCCameraHandler;
    }

    @Override
    public IDeviceMonitor getDeviceMonitor() {
        // Null before initialize and after destroy.
        return mUSBMonitor;
    }
}
