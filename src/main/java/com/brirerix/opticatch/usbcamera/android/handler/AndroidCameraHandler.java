/*
 * Runs an Android camera on a dedicated looper thread and exposes it through a Handler whose
 * public methods post numbered messages that the thread executes one at a time, in order.
 * CameraThread owns all camera, encoder and muxer state, and handleMessage dispatches each message
 * code to one of its handle methods. Camera frames come back through onPreviewFrame and
 * onPictureTaken, which mirror frames, feed the preview listener and the H.264 encoder, and save
 * stills. The handler only exists once the thread is started, because run builds it reflectively
 * on the new looper, so callers must start the thread before getHandler. Width, height and the
 * preview flag are guarded by mSync, which stopPreview also uses to wait for the camera thread.
 */
package com.brirerix.opticatch.usbcamera.android.handler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.ICameraHandler;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.MediaVideoBufferEncoder;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.encoder.biz.AACEncodeConsumer;
import com.serenegiant.usb.encoder.biz.H264EncodeConsumer;
import com.serenegiant.usb.encoder.biz.Mp4MediaMuxer;
import com.serenegiant.utils.YuvUtil;
import com.brirerix.opticatch.usbcamera.android.camera.AndroidCamera1;
import com.brirerix.opticatch.usbcamera.android.camera.AndroidCamera2;
import com.brirerix.opticatch.usbcamera.android.camera.IAndroidCamera;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Caller-side facade: every command becomes a message handled on the CameraThread's looper,
 * because the implicit super() call runs inside CameraThread.run after Looper.prepare and so binds
 * this Handler to that looper.
 */
public class AndroidCameraHandler extends Handler implements ICameraHandler<AndroidCameraDevice, SurfaceTexture> {
    private static final boolean DEBUG = true;
    private static final String TAG = "AndroidCameraHandler";
    /**
     * These listeners are static, so one assignment replaces the listener for every handler
     * instance; startRecording and captureStill overwrite them on each call.
     */
    public static ICaptureListener mCaptureListener;
    public static IEncodeResultListener mListener;
    public static IPreViewResultListener mPreviewListener;
    /**
     * Set by release, handleRelease or the end of the looper; volatile because it is written on
     * the camera thread and read by callers on other threads.
     */
    private volatile boolean mReleased;
    /**
     * Weak so the handler does not keep the thread alive; every query returns 0 or false once the
     * thread has been collected.
     */
    private final WeakReference<CameraThread> mWeakThread;

    /**
     * Owns the camera and the encoders and executes all handle methods on its own looper; it also
     * receives camera data as the OnCameraDataCallback registered in handleStartPreview.
     */
    public static final class CameraThread extends Thread implements IAndroidCamera.OnCameraDataCallback {
        private static final String TAG_THREAD = "AndroidCameraThread";
        /**
         * Set by handleStartPusher and cleared by handleStopPusher; handleRelease reads it to
         * decide whether the looper may quit.
         */
        private boolean isPushing;
        private AACEncodeConsumer mAacConsumer;
        private IAndroidCamera mAndroidCamera;
        private H264EncodeConsumer mH264Consumer;
        private AndroidCameraHandler mHandler;
        private boolean mIsPreviewing;
        private boolean mIsRecording;
        private Mp4MediaMuxer mMuxer;
        private int mRecordDuration;
        /**
         * Refreshed on each open; onPreviewFrame passes true to the encoder when this list is
         * non-empty.
         */
        private List<UsbDevice> mUvcDeviceList;
        private MediaVideoBufferEncoder mVideoEncoder;
        private String mVideoPath;
        /**
         * Lock for the size, the preview flag, the camera reference and mHandler publication, and
         * the monitor that getHandler and stopPreview wait on.
         */
        private final Object mSync = new Object();
        /**
         * Copy-on-write so callOn methods can remove a failing callback while iterating and
         * callers can add or remove from other threads.
         */
        private final Set<CameraCallback> mCallbacks = new CopyOnWriteArraySet<>();
        /**
         * Default size until handlePreviewSize changes it; the values are used both when a camera
         * is created in handleOpen and when preview starts.
         */
        private int mWidth = 640;
        private int mHeight = 480;
        private int mMirrorType = 0;
        private String mCapturePath = null;
        /**
         * Instantiated reflectively in run; the class must declare a constructor taking a single
         * CameraThread.
         */
        private final Class<? extends AndroidCameraHandler> mHandlerClass;
        /**
         * The application context is kept instead of the given one; it stays null when a null
         * context is passed.
         */
        private Context mContext;

        protected void finalize() throws Throwable {
            Log.i(TAG_THREAD, "CameraThread#finalize");
            super.finalize();
        }

        public CameraThread(Class<? extends AndroidCameraHandler> cls, Context context) {
            super(TAG_THREAD);
            this.mHandlerClass = cls;
            if (context != null) {
                this.mContext = context.getApplicationContext();
            }
        }

        /**
         * Blocks the caller until run has published the handler, then returns it; it returns null
         * if construction failed, because run also notifies after clearing mHandler.
         */
        public AndroidCameraHandler getHandler() {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "getHandler:");
            }
            synchronized (this.mSync) {
                if (this.mHandler == null) {
                    try {
                        this.mSync.wait();
                    } catch (InterruptedException unused) {
                    }
                }
            }
            return this.mHandler;
        }

        public int getWidth() {
            int width;
            synchronized (this.mSync) {
                width = this.mWidth;
            }
            return width;
        }

        public int getHeight() {
            int height;
            synchronized (this.mSync) {
                height = this.mHeight;
            }
            return height;
        }

        /**
         * Unlike isPreviewing, this asks the camera object itself whether it is open.
         */
        public boolean isCameraOpened() {
            boolean opened;
            synchronized (this.mSync) {
                opened = this.mAndroidCamera != null && this.mAndroidCamera.isOpened();
            }
            return opened;
        }

        public boolean isPreviewing() {
            boolean previewing;
            synchronized (this.mSync) {
                previewing = this.mAndroidCamera != null && this.mIsPreviewing;
            }
            return previewing;
        }

        /**
         * Recording is judged by whether an H.264 encoder exists, not by mIsRecording, so it turns
         * false as soon as stopVideoRecord clears the field.
         */
        public boolean isRecording() {
            boolean recording;
            synchronized (this.mSync) {
                recording = this.mAndroidCamera != null && this.mAndroidCamera.isOpened() && this.mH264Consumer != null;
            }
            return recording;
        }

        /**
         * True only when a camera is held and its device equals the argument; null camera or null
         * device both give false.
         */
        public boolean isEqual(AndroidCameraDevice androidCameraDevice) {
            return (this.mAndroidCamera == null || this.mAndroidCamera.getDevice() == null || !this.mAndroidCamera.getDevice().equals(androidCameraDevice)) ? false : true;
        }

        /**
         * Closes any current camera first, which also stops recording, so reopening never leaves
         * two cameras or an orphaned encoder.
         */
        public void handleOpen(AndroidCameraDevice androidCameraDevice) {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleOpen:");
            }
            handleClose();
            try {
                synchronized (this.mSync) {
                    // Camera2 is chosen only on API 21 or later and only when the device reports
                    // it can use it; otherwise the Camera1 path is used, both built with the
                    // current width and height.
                    if (Build.VERSION.SDK_INT >= 21 && androidCameraDevice.canUseAndroidCamera2()) {
                        this.mAndroidCamera = new AndroidCamera2(this.mWidth, this.mHeight);
                        Log.i(TAG, "use android 2");
                    } else {
                        this.mAndroidCamera = new AndroidCamera1(this.mWidth, this.mHeight);
                        Log.i(TAG, "use android 1");
                    }
                    this.mAndroidCamera.openCamera(androidCameraDevice);
                    Log.i(TAG, "openCamera : " + androidCameraDevice.toString());
                    // The list is refreshed here so onPreviewFrame sees the devices present when
                    // this camera was opened.
                    updateUVCDeviceList();
                }
                callOnOpen();
            } catch (Exception e) {
                // Any failure while creating or opening is reported to callbacks instead of
                // propagating out of handleMessage, which would stop the looper.
                callOnError(e);
            }
            Log.i(TAG, "supportedSize:" + (this.mAndroidCamera != null ? this.mAndroidCamera.getSupportedPreviewSizes() : null));
        }

        /**
         * The camera reference is detached under the lock before stopPreview and release run, so
         * concurrent queries see it closed at once, and callOnClose fires only if there was a
         * camera.
         */
        public void handleClose() {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleClose:");
            }
            // Runs even when nothing is recording, so close always emits onStopRecording and
            // flushes the record result to the listener.
            handleStopPusher();
            IAndroidCamera iAndroidCamera;
            synchronized (this.mSync) {
                iAndroidCamera = this.mAndroidCamera;
                this.mAndroidCamera = null;
                this.mIsPreviewing = false;
                // Wakes a stopPreview that is waiting for a stop this close has made needless.
                this.mSync.notifyAll();
            }
            if (iAndroidCamera != null) {
                iAndroidCamera.stopPreview();
                iAndroidCamera.release();
                callOnClose();
            }
        }

        /**
         * Only stores the size while a camera is open and not previewing; the size takes effect at
         * the next handleStartPreview or the next open.
         */
        public void handlePreviewSize(int width, int height) {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handlePreviewSize:");
            }
            if (this.mAndroidCamera == null || this.mIsPreviewing) {
                // An Exception is created only to log a stack trace; nothing is thrown.
                Log.v(TAG_THREAD, "handlePreviewSize:", new Exception("分辨率设置失败，mUVCCamera为空 或 当前正在预览中!"));
                return;
            }
            this.mWidth = width;
            this.mHeight = height;
            Log.v(TAG_THREAD, "handlePreviewSize:finished");
        }

        public void handleMirrorType(int mirrorType) {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleMirrorType:");
            }
            if (this.mAndroidCamera == null) {
                return;
            }
            // Java keeps the sign of the dividend, so 5 becomes 1 while -1 stays -1.
            this.mMirrorType = mirrorType % 4;
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleMirrorType:finished");
            }
        }

        public void handleStartPreview(Object obj) {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleStartPreview:");
            }
            // Ignores the request while no camera is open or preview is already running, so
            // repeated startPreview messages are harmless.
            if (this.mAndroidCamera == null || this.mIsPreviewing) {
                return;
            }
            try {
                this.mAndroidCamera.setPreviewSize(this.mWidth, this.mHeight);
            } catch (IllegalArgumentException e) {
                // A rejected size is reported but preview still starts with whatever size the
                // camera keeps.
                callOnError(e);
            }
            // Registering this thread before starting preview ensures the first frame already
            // reaches onPreviewFrame.
            this.mAndroidCamera.setOnCameraDataCallback(this);
            this.mAndroidCamera.startPreview((SurfaceTexture) obj);
            synchronized (this.mSync) {
                this.mIsPreviewing = true;
            }
            callOnStartPreview();
        }

        public void handleStopPreview() {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleStopPreview:");
            }
            // Does nothing when preview is not running; in that case the stopPreview caller is not
            // notified here.
            if (this.mIsPreviewing) {
                if (this.mAndroidCamera != null) {
                    this.mAndroidCamera.stopPreview();
                    this.mAndroidCamera.setOnCameraDataCallback(null);
                }
                synchronized (this.mSync) {
                    this.mIsPreviewing = false;
                    // Wakes a stopPreview caller that queued this message while holding mSync.
                    this.mSync.notifyAll();
                }
                callOnStopPreview();
            }
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleStopPreview:finished");
            }
        }

        /**
         * Starts only with an open camera and no running encoder, so a second start while
         * recording is ignored; with null params no muxer is created and encoded data only goes to
         * the listener.
         */
        public void handleStartPusher(RecordParams recordParams) {
            if (this.mAndroidCamera != null && this.mH264Consumer == null) {
                if (recordParams != null) {
                    this.mVideoPath = recordParams.getRecordPath();
                    this.mRecordDuration = recordParams.getRecordDuration();
                    this.mMuxer = new Mp4MediaMuxer(recordParams.getRecordPath(), this.mRecordDuration, recordParams.isVoiceClose());
                }
                startVideoRecord();
                // Audio is started only when params exist and voice is not closed.
                if (recordParams != null && !recordParams.isVoiceClose()) {
                    startAudioRecord();
                }
                this.mIsRecording = true;
                callOnStartRecording();
            }
        }

        /**
         * Releases the muxer before the encoders stop, then joins both encoder threads before
         * reporting results.
         */
        public void handleStopPusher() {
            if (this.mMuxer != null) {
                this.mMuxer.release();
                this.mMuxer = null;
                Log.i(AndroidCameraHandler.TAG, "AndroidCameraHandler---->停止本地录制");
            }
            stopAudioRecord();
            stopVideoRecord();
            this.mIsRecording = false;
            callOnStopRecording();
            if (AndroidCameraHandler.mListener != null) {
                // A nonzero duration means segmented output; zero reports the single configured
                // path.
                if (this.mRecordDuration != 0) {
                    // This early return skips the listener reset at the end, so the listener stays
                    // set.
                    if (TextUtils.isEmpty(this.mVideoPath)) {
                        return;
                    }
                    // Segmented recordings are stored as "<base>-<n><ext>"; collect every existing segment.
                    String basePath;
                    String extension;
                    int lastIndexOf = this.mVideoPath.lastIndexOf('.');
                    if (lastIndexOf == -1) {
                        basePath = this.mVideoPath;
                        extension = "";
                    } else {
                        basePath = this.mVideoPath.substring(0, lastIndexOf);
                        extension = this.mVideoPath.substring(lastIndexOf);
                    }
                    List arrayList = new ArrayList();
                    // Probes consecutive indices and stops at the first missing file; with
                    // "/sd/rec.mp4" it checks "/sd/rec-0.mp4", "/sd/rec-1.mp4" and so on, and
                    // yields an empty array if "/sd/rec-0.mp4" is absent.
                    for (int i = 0; i < Integer.MAX_VALUE; i++) {
                        String segmentPath = basePath + "-" + i + extension;
                        if (!new File(segmentPath).exists()) {
                            break;
                        }
                        arrayList.add(segmentPath);
                    }
                    AndroidCameraHandler.mListener.onRecordResult((String[]) arrayList.toArray(new String[arrayList.size()]));
                } else {
                    AndroidCameraHandler.mListener.onRecordResult(new String[]{this.mVideoPath});
                }
            }
            // The listener is per recording; the next startRecording must supply it again.
            AndroidCameraHandler.mListener = null;
        }

        private void startVideoRecord() {
            // The encoder takes the size read under the lock at the moment recording starts.
            this.mH264Consumer = new H264EncodeConsumer(getWidth(), getHeight());
            this.mH264Consumer.setOnH264EncodeResultListener(new H264EncodeConsumer.OnH264EncodeResultListener() {
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, boolean isKeyFrame, int spsPpsLength) {
                    if (isKeyFrame) {
                        if (offset + spsPpsLength <= data.length) {
                            // Key frames are prefixed with the SPS (NAL type 0x67) and PPS units.
                            ByteBuffer buffer = ByteBuffer.allocate(spsPpsLength);
                            buffer.put(data, offset, spsPpsLength);
                            ((Buffer) buffer).position(0);
                            // The buffer must begin with a four-byte start code equal to 1 before
                            // the SPS and PPS are split out.
                            if (buffer.getInt() == 1 && buffer.get(4) == (byte) 103) {
                                // Layout assumed: 4-byte start code, SPS, 4-byte start code,
                                // 4-byte PPS, so the SPS gets the remaining length; for
                                // spsPpsLength 26 it is 14 bytes, including the NAL header byte,
                                // and 4 + 14 + 4 + 4 = 26.
                                byte[] sps = new byte[((spsPpsLength - 4) - 8)];
                                byte[] pps = new byte[4];
                                buffer.get(sps, 0, sps.length);
                                // Skips the start code between the SPS and the PPS.
                                buffer.getInt();
                                buffer.get(pps, 0, pps.length);
                                if (AndroidCameraHandler.mListener != null) {
                                    AndroidCameraHandler.mListener.onPushSPSPPS(sps, sps.length, pps, pps.length);
                                }
                            }
                        }
                        // The pushed key frame excludes the parameter-set prefix; for length 1000
                        // and spsPpsLength 26 it copies 974 bytes starting at offset + 26.
                        byte[] keyFrame = new byte[(length - spsPpsLength)];
                        System.arraycopy(data, offset + spsPpsLength, keyFrame, 0, keyFrame.length);
                        if (AndroidCameraHandler.mListener != null) {
                            AndroidCameraHandler.mListener.onPushVideoData(keyFrame, keyFrame.length, true);
                        }
                    } else {
                        byte[] frame = new byte[length];
                        System.arraycopy(data, offset, frame, 0, frame.length);
                        if (AndroidCameraHandler.mListener != null) {
                            AndroidCameraHandler.mListener.onPushVideoData(frame, frame.length, false);
                        }
                    }
                    if (AndroidCameraHandler.mListener != null) {
                        // The full unmodified buffer, prefix included, is also passed on with type
                        // 1 for video.
                        AndroidCameraHandler.mListener.onEncodeResult(data, offset, length, timestamp, 1);
                    }
                }
            });
            this.mH264Consumer.start();
            // The muxer is attached after the encoder thread starts; with null params it stays
            // null and nothing is written to a file.
            if (!(this.mMuxer == null || this.mH264Consumer == null)) {
                this.mH264Consumer.setTmpuMuxer(this.mMuxer);
            }
        }

        private void stopVideoRecord() {
            if (this.mH264Consumer != null) {
                // The muxer is detached right after exit so no further output reaches a muxer that
                // handleStopPusher has already released.
                this.mH264Consumer.exit();
                this.mH264Consumer.setTmpuMuxer(null);
                try {
                    Thread thread = this.mH264Consumer;
                    // The field is cleared before joining so isRecording reports false while the
                    // thread finishes.
                    this.mH264Consumer = null;
                    if (thread != null) {
                        thread.interrupt();
                        // Blocks the camera thread until the encoder thread ends, so no further
                        // frames are pushed after stop returns.
                        thread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void startAudioRecord() {
            // Without RECORD_AUDIO the recording continues video-only.
            if (this.mContext.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                Log.e(AndroidCameraHandler.TAG, "录像录音开启失败，需要 RECORD_AUDIO 权限");
                return;
            }
            this.mAacConsumer = new AACEncodeConsumer();
            this.mAacConsumer.setOnAACEncodeResultListener(new AACEncodeConsumer.OnAACEncodeResultListener() {
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp) {
                    if (AndroidCameraHandler.mListener != null) {
                        System.arraycopy(data, offset, new byte[length], 0, length);
                        AndroidCameraHandler.mListener.onPushAudioData(data, length);
                        // Type 0 marks audio in the shared onEncodeResult callback.
                        AndroidCameraHandler.mListener.onEncodeResult(data, offset, length, timestamp, 0);
                    }
                }
            });
            this.mAacConsumer.start();
            if (!(this.mMuxer == null || this.mAacConsumer == null)) {
                // Attached only when a muxer exists, mirroring the video path.
                this.mAacConsumer.setTmpuMuxer(this.mMuxer);
            }
        }

        private void stopAudioRecord() {
            if (this.mAacConsumer != null) {
                this.mAacConsumer.exit();
                this.mAacConsumer.setTmpuMuxer(null);
                try {
                    Thread thread = this.mAacConsumer;
                    this.mAacConsumer = null;
                    if (thread != null) {
                        thread.interrupt();
                        thread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stores the target path for onPictureTaken, which reads it later on a worker thread;
         * without a camera only the path is stored.
         */
        public void handleStillPicture(String path) {
            this.mCapturePath = path;
            if (this.mAndroidCamera != null) {
                this.mAndroidCamera.capture();
            }
        }

        @TargetApi(17)
        public void handleUpdateMedia(String path) {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleUpdateMedia:path=" + path);
            }
            // Decided before scanning: if the handler is gone or already released, the thread
            // shuts itself down after the scan.
            boolean releaseAfterScan = this.mHandler == null || this.mHandler.mReleased;
            if (this.mContext == null || this.mContext.getApplicationContext() == null) {
                Log.w(AndroidCameraHandler.TAG, "MainActivity already destroyed");
                handleRelease();
            } else {
                try {
                    Log.i(AndroidCameraHandler.TAG, "MediaScannerConnection#scanFile");
                    // The scan is fire-and-forget with no completion callback.
                    MediaScannerConnection.scanFile(this.mContext.getApplicationContext(), new String[]{path}, null, null);
                } catch (Exception e) {
                    Log.e(AndroidCameraHandler.TAG, "handleUpdateMedia:", e);
                }
                if (releaseAfterScan) {
                    handleRelease();
                }
            }
        }

        /**
         * Callbacks are dropped first; the looper quits and the handler is marked released only
         * when no recording is active, otherwise the thread keeps running.
         */
        public void handleRelease() {
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleRelease:mIsRecording=" + this.mIsRecording);
            }
            this.mCallbacks.clear();
            if (!this.mIsRecording) {
                this.mHandler.mReleased = true;
                // This runs inside handleMessage, so myLooper is the camera thread's own looper
                // and quitting it ends run.
                Looper.myLooper().quit();
            }
            if (AndroidCameraHandler.DEBUG) {
                Log.v(TAG_THREAD, "handleRelease:finished");
            }
        }

        public void handleCameraFoucs() {
            Log.v(TAG_THREAD, "handleStartPreview:");
            // Focus is requested only while preview runs.
            if (this.mAndroidCamera == null || !this.mIsPreviewing) {
                return;
            }
            this.mAndroidCamera.startFocus();
        }

        /**
         * Called directly from the caller's thread by getSupportedPreviewSizes, not through a
         * message; returns null without a camera.
         */
        public List<Size> getSupportedSizes() {
            if (this.mAndroidCamera == null) {
                return null;
            }
            return this.mAndroidCamera.getSupportedPreviewSizes();
        }

        public void run() {
            // The looper must exist before the handler is constructed so the Handler binds to this
            // thread.
            Looper.prepare();
            AndroidCameraHandler androidCameraHandler = null;
            try {
                // Reflection lets a subclass of AndroidCameraHandler be created here; construction
                // failures are only logged and leave the thread to exit.
                Constructor declaredConstructor = this.mHandlerClass.getDeclaredConstructor(new Class[]{CameraThread.class});
                declaredConstructor.setAccessible(true);
                androidCameraHandler = (AndroidCameraHandler) declaredConstructor.newInstance(new Object[]{this});
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                    | InvocationTargetException e) {
                Log.w(TAG, e);
            }
            if (androidCameraHandler != null) {
                // Publishing under mSync and notifying releases callers blocked in getHandler.
                synchronized (this.mSync) {
                    this.mHandler = androidCameraHandler;
                    this.mSync.notifyAll();
                }
                // Blocks until handleRelease quits the looper; everything after it is teardown.
                Looper.loop();
                if (this.mHandler != null) {
                    this.mHandler.mReleased = true;
                }
            }
            this.mCallbacks.clear();
            synchronized (this.mSync) {
                // Clearing and notifying again wakes any getHandler still waiting, which then
                // returns null.
                this.mHandler = null;
                this.mSync.notifyAll();
            }
        }

        private void updateUVCDeviceList() {
            this.mUvcDeviceList = SystemUtil.getUVCCameraList();
        }

        /**
         * Saving runs on a new thread so file I/O does not block the camera's data callback; it
         * uses the latest mCapturePath and does nothing for a directory path.
         */
        public void onPictureTaken(final byte[] data) {
            new Thread(new Runnable() {
                public void run() {
                    File file = new File(CameraThread.this.mCapturePath);
                    if (!file.isDirectory()) {
                        // Creates missing parent directories before writing.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (CameraThread.this.mAndroidCamera != null) {
                            CameraThread.this.mAndroidCamera.saveImage(data, file);
                        }
                        if (AndroidCameraHandler.mCaptureListener != null) {
                            AndroidCameraHandler.mCaptureListener.onCaptureResult(CameraThread.this.mCapturePath);
                        }
                    }
                }
            }).start();
        }

        public void onPreviewFrame(byte[] frame) {
            // A front camera with mirror type 1 keeps its frame as is; otherwise a front frame is
            // first mirrored with type 1 and then with the chosen type, and a back frame gets only
            // the chosen type.
            if (!isCameraFacingFront() || this.mMirrorType != 1) {
                if (isCameraFacingFront()) {
                    frame = YuvUtil.nv21MirrorToNv21(frame, getWidth(), getHeight(), 1);
                }
                frame = YuvUtil.nv21MirrorToNv21(frame, getWidth(), getHeight(), this.mMirrorType);
            }
            // The preview listener receives the frame after mirroring, the same bytes the encoder
            // gets.
            if (AndroidCameraHandler.mPreviewListener != null) {
                AndroidCameraHandler.mPreviewListener.onPreviewResult(frame);
            }
            if (this.mH264Consumer != null) {
                // The last argument is true only when UVC devices were found at open time.
                if (this.mUvcDeviceList == null || this.mUvcDeviceList.size() <= 0) {
                    this.mH264Consumer.setRawYuv(frame, getWidth(), getHeight(), false);
                } else {
                    this.mH264Consumer.setRawYuv(frame, getWidth(), getHeight(), true);
                }
            }
        }

        public boolean isCameraFacingFront() {
            return this.mAndroidCamera != null && this.mAndroidCamera.isCameraFacingFront();
        }

        /**
         * Each notifier drops any callback that throws, so one failing callback stops receiving
         * all later events.
         */
        private void callOnOpen() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onOpen();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        private void callOnClose() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onClose();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        private void callOnStartPreview() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onStartPreview();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        private void callOnStopPreview() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onStopPreview();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        private void callOnStartRecording() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onStartRecording();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        private void callOnStopRecording() {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onStopRecording();
                } catch (Exception e) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }

        /**
         * The warning logs the original error rather than the exception from the callback.
         */
        private void callOnError(Exception e) {
            for (CameraCallback callback : this.mCallbacks) {
                try {
                    callback.onError(e);
                } catch (Exception e2) {
                    this.mCallbacks.remove(callback);
                    Log.w(AndroidCameraHandler.TAG, e);
                }
            }
        }
    }

    /**
     * Holds the thread weakly; the Handler's looper is whichever looper the creating thread has,
     * which is the camera thread when created in run.
     */
    public AndroidCameraHandler(CameraThread cameraThread) {
        this.mWeakThread = new WeakReference<>(cameraThread);
    }

    public int getWidth() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null ? cameraThread.getWidth() : 0;
    }

    public int getHeight() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null ? cameraThread.getHeight() : 0;
    }

    public boolean isFacingFront() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.isCameraFacingFront();
    }

    public boolean isOpened() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.isCameraOpened();
    }

    public boolean isPreviewing() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.isPreviewing();
    }

    public boolean isRecording() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.isRecording();
    }

    public boolean isEqual(AndroidCameraDevice device) {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.isEqual(device);
    }

    /**
     * Lets stopPreview avoid waiting on itself when called from the camera thread.
     */
    protected boolean isCameraThread() {
        CameraThread cameraThread = this.mWeakThread.get();
        return cameraThread != null && cameraThread.getId() == Thread.currentThread().getId();
    }

    /**
     * Released when flagged or when the thread has been collected.
     */
    protected boolean isReleased() {
        CameraThread cameraThread = this.mWeakThread.get();
        return this.mReleased || cameraThread == null;
    }

    public void checkReleased() {
        if (isReleased()) {
            throw new IllegalStateException("already released");
        }
    }

    /**
     * Open, preview size, mirror, preview start, capture and record start all refuse after
     * release; close, stopPreview and stopRecording do not check, so release can still use them.
     */
    public void open(AndroidCameraDevice androidCameraDevice) {
        checkReleased();
        sendMessage(obtainMessage(0, androidCameraDevice));
    }

    public void close() {
        Log.v(TAG, "close:");
        // Does nothing unless a camera is open; preview is stopped synchronously before the close
        // message is queued.
        if (isOpened()) {
            stopPreview();
            sendEmptyMessage(1);
        }
        Log.v(TAG, "close:finished");
    }

    public void setPreviewSize(int width, int height) {
        checkReleased();
        // Width and height travel in arg1 and arg2, so no object is allocated.
        sendMessage(obtainMessage(11, width, height));
    }

    public void setCameraMirror(int mirrorType) {
        checkReleased();
        sendMessage(obtainMessage(12, Integer.valueOf(mirrorType)));
    }

    public void startPreview(SurfaceTexture texture) {
        checkReleased();
        sendMessage(obtainMessage(2, texture));
    }

    public void setOnPreViewResultListener(IPreViewResultListener iPreViewResultListener) {
        mPreviewListener = iPreViewResultListener;
    }

    /**
     * Pending start-preview messages are dropped first so a queued start cannot follow this stop.
     */
    public void stopPreview() {
        Log.v(TAG, "stopPreview:");
        removeMessages(2);
        if (isRecording()) {
            // Recording is stopped first so the stop-recording message is queued ahead of the
            // stop-preview message.
            stopRecording();
        }
        if (isPreviewing()) {
            CameraThread cameraThread = this.mWeakThread.get();
            if (cameraThread == null) {
                return;
            }
            // Holding mSync while sending means the camera thread cannot notify before this thread
            // waits, since it needs the same lock; wait releases it.
            synchronized (cameraThread.mSync) {
                sendEmptyMessage(3);
                // Waiting on the camera thread itself would block the message that ends the wait.
                if (!isCameraThread()) {
                    try {
                        cameraThread.mSync.wait();
                    } catch (InterruptedException unused) {
                    }
                }
            }
        }
        Log.v(TAG, "stopPreview:finished");
    }

    public void captureStill(String path, ICaptureListener iCaptureListener) {
        mCaptureListener = iCaptureListener;
        checkReleased();
        sendMessage(obtainMessage(4, path));
    }

    public void startRecording(RecordParams recordParams, IEncodeResultListener iEncodeResultListener) {
        // The listener is set even if checkReleased then throws.
        mListener = iEncodeResultListener;
        checkReleased();
        sendMessage(obtainMessage(5, recordParams));
    }

    public void stopRecording() {
        sendEmptyMessage(6);
    }

    public void startCameraFoucs() {
        sendEmptyMessage(10);
    }

    public List<Size> getSupportedPreviewSizes() {
        return this.mWeakThread.get().getSupportedSizes();
    }

    /**
     * The flag is set first so other callers are rejected at once, then preview and camera are
     * closed before the release message is queued behind them.
     */
    public void release() {
        this.mReleased = true;
        close();
        sendEmptyMessage(9);
    }

    public void addCallback(CameraCallback cameraCallback) {
        checkReleased();
        // Callbacks are added straight to the thread's set; a collected thread silently ignores
        // the call.
        if (!this.mReleased && cameraCallback != null) {
            CameraThread cameraThread = this.mWeakThread.get();
            if (cameraThread != null) {
                cameraThread.mCallbacks.add(cameraCallback);
            }
        }
    }

    public void removeCallback(CameraCallback cameraCallback) {
        if (cameraCallback != null) {
            CameraThread cameraThread = this.mWeakThread.get();
            if (cameraThread != null) {
                cameraThread.mCallbacks.remove(cameraCallback);
            }
        }
    }

    /**
     * Queues a media scan of the given path on the camera thread.
     */
    protected void updateMedia(String path) {
        sendMessage(obtainMessage(7, path));
    }

    /**
     * Runs on the camera thread; messages arriving after the thread is collected are dropped, and
     * an unknown code, including 8, throws.
     */
    public void handleMessage(Message message) {
        CameraThread cameraThread = this.mWeakThread.get();
        if (cameraThread != null) {
            switch (message.what) {
                case 0:
                    cameraThread.handleOpen((AndroidCameraDevice) message.obj);
                    break;
                case 1:
                    cameraThread.handleClose();
                    break;
                case 2:
                    cameraThread.handleStartPreview(message.obj);
                    break;
                case 3:
                    cameraThread.handleStopPreview();
                    break;
                case 4:
                    cameraThread.handleStillPicture((String) message.obj);
                    break;
                case 5:
                    cameraThread.handleStartPusher((RecordParams) message.obj);
                    break;
                case 6:
                    cameraThread.handleStopPusher();
                    break;
                case 7:
                    cameraThread.handleUpdateMedia((String) message.obj);
                    break;
                case 9:
                    cameraThread.handleRelease();
                    break;
                case 10:
                    cameraThread.handleCameraFoucs();
                    break;
                case 11:
                    cameraThread.handlePreviewSize(message.arg1, message.arg2);
                    break;
                case 12:
                    cameraThread.handleMirrorType((Integer) message.obj);
                    break;
                default:
                    throw new RuntimeException("unsupported message:what=" + message.what);
            }
        }
    }
}
