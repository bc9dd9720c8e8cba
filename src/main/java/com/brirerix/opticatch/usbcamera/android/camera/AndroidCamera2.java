/*
 * Wraps the Camera2 API behind IAndroidCamera. openCamera checks the camera permission and whether
 * the camera is supported, opens the device asynchronously on a private handler thread, and then
 * reloads the supported output sizes. startPreview builds one capture session over three surfaces:
 * the caller's SurfaceTexture, a YUV ImageReader whose frames are converted and passed to
 * onPreviewFrame, and a JPEG ImageReader used only by capture. A repeating request feeds the first
 * two. capture pauses that repeating request, sends one still whose JPEG bytes go to
 * onPictureTaken, and restarts preview when the still completes. Shared state is guarded by mSync,
 * while a second lock keeps frame reading apart from reader teardown.
 */
package com.brirerix.opticatch.usbcamera.android.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.utils.YuvUtil;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AndroidCamera2 implements IAndroidCamera {
    private static final String TAG = "AndroidCamera2";
    private static final String TAG_PREVIEW = "预览";

    /**
     * Stamped as the format of each reported preview size, and passed to YuvUtil for each
     * YUV_420_888 frame; the camera itself delivers YUV_420_888, not this format.
     */
    private static final int PREVIEW_FORMAT = ImageFormat.NV21; // 预览数据格式，NV21

    /**
     * Maps a Surface rotation constant to a base angle; getOrientation adds the sensor angle and
     * 270 degrees to it to get the JPEG orientation.
     */
    private static final SparseIntArray ORIENTATION = new SparseIntArray();

    private final Context mContext;
    private final CameraManager mCameraManager;
    /**
     * Set on every openCamera call, even one that then fails the permission check, and returned by
     * getDevice.
     */
    private AndroidCameraDevice mAndroidCameraDevice;
    private CameraDevice mCameraDevice; // android的camera设备
    private Handler mCameraHandler; // android相机的句柄
    private CameraCaptureSession mCaptureSession; // android相机会话
    /**
     * Refilled by updateSupportedPreviewSizesInfo after each successful open;
     * getSupportedPreviewSizes hands out this same list, so holders see later refills.
     */
    private List<Size> mSupportedPreviewSizes = new ArrayList<>();

    /**
     * Held while a preview frame is read and while stopPreview closes the YUV reader, so
     * stopPreview cannot close that reader partway through a frame read.
     */
    private final Object mSyncPreViewData = new Object();
    /**
     * Guards the open and preview flags, the device, session and readers set up by the camera
     * callbacks, and the preview size.
     */
    private final Object mSync = new Object();

    private boolean mIsOpened = false;
    private boolean mIsCameraFacingFront = false;
    private boolean mIsPreviewing = false;
    /**
     * Written under mSync but also volatile; once release sets it, nothing clears it.
     */
    private volatile boolean mIsReleased = false;
    /**
     * Used as the SurfaceTexture buffer size and as the size of both ImageReaders when
     * startPreview runs; changing them later affects only the next startPreview.
     */
    private int mPreviewWidth, mPreviewHeight; // 预览宽高
    /**
     * Recorded by the last isSupport call that succeeded; the size lookup and getOrientation read
     * the characteristics of this id.
     */
    private String mCameraId;
    /**
     * YUV_420_888 reader that is the second target of each repeating preview request.
     */
    private ImageReader mPreviewImageReader;

    private OnCameraDataCallback mOnCameraDataCallback;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CaptureRequest mPreviewRequest;
    private Surface mRenderSurface;
    /**
     * JPEG reader, one image deep, that belongs to the session but is targeted only by capture.
     */
    private ImageReader mCaptureImageReader;
    /**
     * Identity token for the latest openCamera call; onOpened compares against it so that a device
     * opened after close, or after a newer openCamera, is closed at once.
     */
    private Object mOpenToken;

    /**
     * Attached to each repeating preview request in repeatPreview; both hooks are empty, so
     * per-frame results are ignored.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureProgressed(
                        @NonNull CameraCaptureSession session,
                        @NonNull CaptureRequest request,
                        @NonNull CaptureResult partialResult) {

                }

                @Override
                public void onCaptureCompleted(
                        @NonNull CameraCaptureSession session,
                        @NonNull CaptureRequest request,
                        @NonNull TotalCaptureResult result) {

                }
            };
    /**
     * 相机方向
     */
    static {
        // Rotation 0 maps to 90, and each further 90-degree turn of the display subtracts 90,
        // wrapping 0 to 270.
        ORIENTATION.append(Surface.ROTATION_0, 90);
        ORIENTATION.append(Surface.ROTATION_90, 0);
        ORIENTATION.append(Surface.ROTATION_180, 270);
        ORIENTATION.append(Surface.ROTATION_270, 180);
    }

    /**
     * 构造函数
     */
    public AndroidCamera2(final int width, final int height) {
        // Only stored here; nothing reaches the camera until startPreview sizes the surfaces.
        mPreviewWidth = width;
        mPreviewHeight = height;
        mContext = SystemUtil.getApplication();
        synchronized (mSync) {
            mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // Device, session and image-reader callbacks are posted to this one thread, so they
            // run in order off the caller's thread; release quits its looper, so the instance
            // cannot be used again after release.
            HandlerThread cameraThread = new HandlerThread("camera2");
            cameraThread.start();
            mCameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    @Override
    public void setOnCameraDataCallback(final OnCameraDataCallback callback) {
        synchronized (mSync) {
            mOnCameraDataCallback = callback;
        }
    }

    /**
     * android相机配置参数
     */
    @Override
    public void initParameters() {

    }

    @Override
    public void openCamera(final AndroidCameraDevice device) {
        // A fresh token per call makes any onOpened left over from an earlier call fail the
        // identity check below.
        final Object openToken = new Object();
        synchronized (mSync) {
            mAndroidCameraDevice = device;
            mOpenToken = openToken;
        }
        String cameraId = device.getCameraId();
        // 权限判断，android APP调用系统相机，没有权限是无法使用的
        if (ActivityCompat.checkSelfPermission(
                mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Thrown after the device and token are already recorded, so getDevice still reports
            // this device.
            throw new IllegalStateException("没有相机权限！");
        }
        try {
            // isSupport also records the camera id and lens facing that the later size and
            // orientation lookups depend on.
            boolean isCameraSupport = isSupport(cameraId);
            if (!isCameraSupport) {
                throw new IllegalStateException("不支该相机，cameraId = " + cameraId);
            }
            // Opening is asynchronous: this call returns at once and the result arrives on
            // mCameraHandler.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // 打开相机成功
                    synchronized (mSync) {
                        // close() clears the token, so a camera that finishes opening after close,
                        // or after a later openCamera, is closed instead of kept.
                        if (mOpenToken != openToken) {
                            camera.close();
                            return;
                        }
                        mCameraDevice = camera;
                        mIsOpened = true;
                    }
                    // initParameters is empty, so the real work here is reloading the supported
                    // preview sizes for mCameraId.
                    initParameters();
                    updateCameraParams();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // A lost device is still closed to free it; callers see the loss only through
                    // isOpened turning false.
                    camera.close();
                    synchronized (mSync) {
                        mCameraDevice = null;
                        mIsOpened = false;
                    }
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    synchronized (mSync) {
                        mCameraDevice = null;
                        mIsOpened = false;
                    }
                    log("相机异常，error = " + error);
                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            mIsOpened = false;
        }
    }

    /**
     * 更新参数
     */
    @Override
    public void updateCameraParams() {
        updateSupportedPreviewSizesInfo();
    }

    /**
     * 启动预览
     */
    @Override
    public void startPreview(final SurfaceTexture surfaceTexture) {
        // Does nothing unless onOpened has already stored a device, so calling this straight after
        // openCamera can be a no-op.
        if (mCameraDevice != null) {
            try {
                // The render surface, the YUV reader and the JPEG reader all take the current
                // preview size, so 640 by 480 gives three 640x480 streams.
                surfaceTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
                Surface surface = new Surface(surfaceTexture);
                mRenderSurface = surface;
                // Replaces any earlier YUV reader; its surface must be listed in the session below
                // for the repeating request to target it.
                setupPreviewImageReader();
                Surface previewSurface = mPreviewImageReader.getSurface();
                if (mCaptureImageReader != null) {
                    mCaptureImageReader.close();
                }
                // One JPEG slot is enough because capture sends one still at a time, and the
                // listener copies each image out and closes it.
                mCaptureImageReader = ImageReader.newInstance(
                        mPreviewWidth, mPreviewHeight, ImageFormat.JPEG, 1);
                // Every surface a request may target must be in the session list; the JPEG surface
                // is included now so capture can target it without rebuilding the session.
                Surface captureSurface = mCaptureImageReader.getSurface();
                // 创建预览会话
                mCameraDevice.createCaptureSession(
                        Arrays.asList(surface, previewSurface, captureSurface),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                synchronized (mSync) {
                                    // Session setup finishes here on mCameraHandler, not inside
                                    // startPreview, so the session and the preview flag exist only
                                    // after this callback.
                                    mCaptureSession = session;
                                    try {
                                        mPreviewRequestBuilder =
                                                mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                        // Preview frames go to the screen and the YUV reader only;
                                        // the JPEG reader is left out so stills are made only on
                                        // demand.
                                        mPreviewRequestBuilder.addTarget(mRenderSurface);
                                        mPreviewRequestBuilder.addTarget(previewSurface);

                                        // Read only to log the template's default autofocus
                                        // region.
                                        MeteringRectangle[] afRegions =
                                                mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS);
                                        if (afRegions != null && afRegions.length > 0) {
                                            log("PreviewRequestBuilder: AF_REGIONS="
                                                    + afRegions[0].getRect().toString());
                                        }

                                        // Auto mode with an idle trigger leaves focus and exposure
                                        // to the device's automatic routines without starting a
                                        // focus scan.
                                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                                        mPreviewRequestBuilder.set(
                                                CaptureRequest.CONTROL_AF_TRIGGER,
                                                CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                                        // Reached only when building the request succeeded; a
                                        // CameraAccessException from createCaptureRequest skips
                                        // this and the flag, leaving isPreviewing false.
                                        repeatPreview();
                                        mIsPreviewing = true;
                                    } catch (CameraAccessException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                                synchronized (mSync) {
                                    mIsPreviewing = false;
                                }
                            }
                        },
                        mCameraHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
                synchronized (mSync) {
                    mIsPreviewing = false;
                }
            }
        }

    }

    @Override
    public void stopPreview() {
        // Teardown runs only while the preview flag set in onConfigured is true.
        if (isPreviewing()) {
            synchronized (mSync) {
                // Cleared first so the frame listener, which checks isPreviewing, stops forwarding
                // frames while the session is torn down.
                mIsPreviewing = false;
                try {
                    if (mCaptureSession != null) {
                        // Repeating stops before the session closes; the JPEG reader and render
                        // surface that the session used are released after it.
                        mCaptureSession.stopRepeating();
                        mCaptureSession.close();
                        mCaptureSession = null;
                    }
                    log("stopPreview");
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (mCaptureImageReader != null) {
                    mCaptureImageReader.close();
                    mCaptureImageReader = null;
                }
                if (mRenderSurface != null) {
                    mRenderSurface.release();
                    mRenderSurface = null;
                }
            }
            // The YUV reader is closed under the frame lock, so an onImageAvailable already in
            // progress finishes its read first, or else sees null and returns.
            synchronized (mSyncPreViewData) {
                if (mPreviewImageReader != null) {
                    mPreviewImageReader.close();
                    mPreviewImageReader = null;
                }
            }
        }
    }

    @Override
    public void startFocus() {

    }

    @Override
    public void capture() {
        // Needs an open device and a configured session, meaning a running or paused preview;
        // otherwise the call is ignored.
        if (mCameraDevice == null || mCaptureSession == null) {
            return;
        }
        try {
            // 创建拍照需要的CaptureRequest.Builder
            final CaptureRequest.Builder captureRequestBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // 使用会话中已配置的ImageReader接收拍照获取的JPEG图像
            ImageReader imageReader = mCaptureImageReader;
            // Set again on every capture, replacing the previous listener; it copies the single
            // JPEG plane out before closing the image, since the buffer belongs to the image.
            ImageReader.OnImageAvailableListener onImageAvailableListener =
                    new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader reader) {
                            if (mOnCameraDataCallback != null) {
                                Image image = reader.acquireLatestImage();
                                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                                byte[] picture = new byte[buffer.remaining()];
                                buffer.get(picture);
                                image.close();
                                buffer.clear();
                                mOnCameraDataCallback.onPictureTaken(picture);
                            }
                        }
                    };
            imageReader.setOnImageAvailableListener(onImageAvailableListener, mCameraHandler);
            // The still also draws to the render surface, so the screen shows the captured frame,
            // while the JPEG reader receives the encoded picture.
            captureRequestBuilder.addTarget(mRenderSurface);
            captureRequestBuilder.addTarget(imageReader.getSurface());
            // 设置手机方向
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOrientation());
            // 停止连续预览，拍照完成后恢复
            mCaptureSession.stopRepeating();
            // repeatPreview rebuilds the repeating request from the same preview builder, so
            // preview settings are unchanged after a still.
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    repeatPreview();
                }
            };
            mCaptureSession.capture(captureRequestBuilder.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    @Override
    public void saveImage(byte[] bytes, File file) {
        FileOutputStream fos = null;
        try {
            // Decoding and re-encoding means the file's format follows the file name, not the
            // format of the incoming bytes.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            fos = new FileOutputStream(file);
            String filePath = file.getName();
            // Text after the last dot picks the format, ignoring case: 'shot.PNG' gives PNG and
            // 'shot.jpg' gives JPEG; a name without a dot compares the whole name, so 'photo'
            // gives JPEG.
            String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
            // Quality 100 is the highest JPEG quality; PNG is lossless and ignores the value.
            bitmap.compress("png".equalsIgnoreCase(fileType) ? Bitmap.CompressFormat.PNG :
                    Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            // Any failure returns before the media scan, so only files written without an
            // exception are announced to the media store.
            return;
        }
        MediaScannerConnection.scanFile(SystemUtil.getApplication(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * 关闭相机
     */
    @Override
    public void close() {
        synchronized (mSync) {
            // Runs whether or not the camera is open; it is the only step close takes while an
            // openCamera is still pending.
            mOpenToken = null;
        }
        if (isOpened()) {
            // Ends the session before closing the device. A device still opening is closed when
            // onOpened runs.
            stopPreview();
            synchronized (mSync) {
                mIsOpened = false;
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                    log("close");
                }
            }
        }
    }

    /**
     * 释放相机
     */
    @Override
    public void release() {
        close();
        synchronized (mSync) {
            mIsReleased = true;
        }
        // quitSafely lets messages already due run before the camera thread ends; later posts to
        // mCameraHandler are dropped, so the instance cannot reopen.
        mCameraHandler.getLooper().quitSafely();
        log("release");
    }

    @Override
    public void setPreviewSize(final int width, final int height) {
        synchronized (mSync) {
            // The new size takes effect only at the next startPreview; a running session keeps its
            // streams.
            mPreviewWidth = width;
            mPreviewHeight = height;
        }
        initParameters();

    }

    @Override
    public int getPreviewWidth() {
        synchronized (mSync) {
            return mPreviewWidth;
        }
    }

    @Override
    public int getPreviewHeight() {
        synchronized (mSync) {
            return mPreviewHeight;
        }
    }

    @Override
    public List getSupportedPreviewSizes() {
        synchronized (mSync) {
            return mSupportedPreviewSizes;
        }
    }

    /**
     * 判断相机ID是否支持
     */
    @Override
    public boolean isSupport(String cameraId) {
        // Holds mSync while querying the camera service, so the status getters wait for this
        // lookup.
        synchronized (mSync) {
            CameraCharacteristics characteristics = null;
            try {
                // An access failure leaves characteristics null, and the id is reported as
                // unsupported.
                characteristics = this.mCameraManager.getCameraCharacteristics(cameraId);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            if (characteristics != null) {
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null) {
                    log("facing = " + facing);
                    // Any lens other than a back lens, including an external camera, counts as
                    // front.
                    mIsCameraFacingFront = facing != CameraMetadata.LENS_FACING_BACK;
                    // Side effect: the last supported id checked becomes the one used for size and
                    // orientation lookups, even when isSupport is called outside openCamera.
                    mCameraId = cameraId;
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean isCameraFacingFront() {
        synchronized (mSync) {
            return mIsCameraFacingFront;
        }
    }

    @Override
    public boolean isOpened() {
        synchronized (mSync) {
            return mIsOpened;
        }
    }

    @Override
    public boolean isPreviewing() {
        synchronized (mSync) {
            return mIsPreviewing;
        }
    }

    @Override
    public boolean isReleased() {
        synchronized (mSync) {
            return mIsReleased;
        }
    }

    @Override
    public AndroidCameraDevice getDevice() {
        synchronized (mSync) {
            return mAndroidCameraDevice;
        }
    }

    /**
     * 更新支持的预览分辨率信息
     */
    private void updateSupportedPreviewSizesInfo() {
        synchronized (mSync) {
            try {
                // Cleared first, so a failed lookup leaves the list empty instead of holding the
                // previous camera's sizes.
                mSupportedPreviewSizes.clear();
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
                StreamConfigurationMap configurationMap =
                        cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Only SurfaceTexture output sizes are listed; each size stores its array index j,
                // so the third size gets index 2.
                android.util.Size[] outputSizes = configurationMap.getOutputSizes(SurfaceTexture.class);
                if (outputSizes != null && outputSizes.length > 0) {
                    for (int j = 0; j < outputSizes.length; j++) {
                        android.util.Size size = outputSizes[j];
                        Size previewSize = new Size(
                                PREVIEW_FORMAT, 0, j, size.getWidth(), size.getHeight());
                        mSupportedPreviewSizes.add(previewSize);
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置预览图像接收图像reader
     */
    private void setupPreviewImageReader() {
        synchronized (mSync) {
            // The old reader is closed first to free its buffers before a new one of the current
            // size is made.
            if (mPreviewImageReader != null) {
                mPreviewImageReader.close();
            }
            // Two buffers let the camera fill one while the listener reads the other;
            // acquireLatestImage drops older frames, so a slow listener skips frames instead of
            // stalling the stream.
            mPreviewImageReader = ImageReader.newInstance(
                    mPreviewWidth, mPreviewHeight, ImageFormat.YUV_420_888, 2);
            ImageReader.OnImageAvailableListener onImageAvailableListener =
                    new ImageReader.OnImageAvailableListener() {
                        @Override
                        public void onImageAvailable(ImageReader reader) {
                            // Frames that arrive after stopPreview cleared the flag are left
                            // unread.
                            if (mOnCameraDataCallback != null && isPreviewing()) {
                                byte[] previewData = null;
                                synchronized (mSyncPreViewData) {
                                    // Null means stopPreview has already closed this reader.
                                    if (mPreviewImageReader == null) {
                                        return;
                                    }
                                    Image image = reader.acquireLatestImage();
                                    // acquireLatestImage returns null when no new frame is queued,
                                    // for example when an earlier call already took it.
                                    if (image == null) {
                                        return;
                                    }
                                    // 获取图像数据
                                    if (image.getFormat() == ImageFormat.YUV_420_888) {
                                        // Only YUV_420_888 frames are converted; a frame in any
                                        // other format produces no callback.
                                        previewData = YuvUtil.getDataFromImage(image, PREVIEW_FORMAT);
                                    }
                                    // Closed inside the lock so the buffer goes back to the reader
                                    // before stopPreview can close it.
                                    image.close();
                                }
                                // The callback runs outside the frame lock, so a slow consumer
                                // does not hold up stopPreview.
                                if (mOnCameraDataCallback != null && previewData != null) {
                                    // 数据回调
                                    mOnCameraDataCallback.onPreviewFrame(previewData);
                                }
                            }

                        }
                    };
            mPreviewImageReader.setOnImageAvailableListener(onImageAvailableListener, mCameraHandler);
        }
    }

    /**
     * 连续预览
     */
    private void repeatPreview() {
        synchronized (mSync) {
            try {
                // Built from the shared builder each time, so the restart after a still reuses the
                // targets and modes set in onConfigured.
                mPreviewRequestBuilder.setTag(TAG_PREVIEW);
                mPreviewRequest = mPreviewRequestBuilder.build();
                // setRepeatingRequest replaces any earlier repeating request on the session
                // instead of adding a second one.
                mCaptureSession.setRepeatingRequest(
                        mPreviewRequest, mPreviewCaptureCallback, mCameraHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取拍照JPEG方向
     */
    private int getOrientation() {
        synchronized (mSync) {
            // With no current activity the display rotation stays 0, the value of
            // Surface.ROTATION_0.
            Activity activity = SystemUtil.getCurrentActivity();
            int displayRotation = 0;
            if (activity != null) {
                displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            }
            try {
                CameraCharacteristics cameraCharacteristics =
                        mCameraManager.getCameraCharacteristics(mCameraId);
                int sensorOrientation =
                        cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // For example, display rotation 0 with a sensor mounted at 90 degrees gives (90 +
                // 90 + 270) % 360 = 90; with the display at ROTATION_90 it gives (0 + 90 + 270) %
                // 360 = 0.
                int result = (ORIENTATION.get(displayRotation) + sensorOrientation + 270) % 360;
                log("displayRotation : " + displayRotation + " , sensorOrientation : "
                        + sensorOrientation + " , result : " + result);
                return result;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // An access failure yields 0, leaving the JPEG unrotated.
            return 0;
        }
    }

    /**
     * 日志
     */
    private void log(final String message) {
        // Every message is logged at error level under one tag, including routine events such as
        // close and release.
        Log.e(TAG, message);
    }
}
