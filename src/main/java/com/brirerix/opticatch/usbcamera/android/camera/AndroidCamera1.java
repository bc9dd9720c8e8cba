/*
 * Drives one legacy camera through open, preview, still capture and close, with mutable state
 * guarded by the lock mSync. openCamera checks permission and the id, then applies NV21 format and
 * focus and reloads the supported sizes. isSupport is what records the numeric id and facing that
 * the open uses. startPreview pins the frame size and installs a frame callback; each frame is
 * copied as the fallback source for stills before being handed on outside the lock. capture sets
 * the JPEG rotation, shoots, restarts the preview and delivers the bytes for saveImage to write;
 * close frees the camera, and release also drops the cached frame.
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
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * IAndroidCamera over the legacy android.hardware.Camera API. The camera's callbacks arrive on
 * the looper of the thread that called openCamera (AndroidCameraHandler's camera thread). Preview
 * frames are NV21 at the preview size; a still is the camera's JPEG, or, when the camera hands
 * back no JPEG bytes, the last preview frame encoded as JPEG.
 */
@SuppressWarnings("deprecation")
public class AndroidCamera1 implements IAndroidCamera {
    private static final String TAG = "AndroidCamera1";

    private final Context mContext;
    /**
     * Guards the camera object, flags, sizes and frame copy; onFrame takes values under it and
     * calls the client only after leaving it.
     */
    private final Object mSync = new Object();
    /**
     * Empty until a camera is opened; while it is empty, setPreviewSize accepts any size
     * unchecked.
     */
    private final List<Size> mSupportedPreviewSizes = new ArrayList<>();

    private Camera mCamera;
    private AndroidCameraDevice mAndroidCameraDevice;
    private OnCameraDataCallback mOnCameraDataCallback;
    /**
     * Stays -1 until isSupport accepts an id. openCamera passes this value to Camera.open, and
     * getJpegRotation returns 0 while it is negative.
     */
    private int mCameraId = -1;
    private int mPreviewWidth, mPreviewHeight;
    private boolean mIsCameraFacingFront;
    private boolean mIsOpened;
    private boolean mIsPreviewing;
    private volatile boolean mIsReleased;
    /**
     * Copy of the newest preview frame and its size, for stills without camera JPEG data.
     */
    private byte[] mLastFrame;
    private int mLastFrameWidth, mLastFrameHeight;
    /**
     * Preview size the running preview was started with.
     */
    private int mFrameWidth, mFrameHeight;

    /**
     * The size given here is used as-is for the first startPreview, since no size list exists to
     * check it against before openCamera.
     */
    public AndroidCamera1(final int width, final int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        mContext = SystemUtil.getApplication();
    }

    @Override
    public void setOnCameraDataCallback(final OnCameraDataCallback callback) {
        synchronized (mSync) {
            mOnCameraDataCallback = callback;
        }
    }

    /**
     * Preview format NV21 and continuous focus where the camera offers it.
     */
    @Override
    public void initParameters() {
        synchronized (mSync) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void openCamera(final AndroidCameraDevice device) {
        synchronized (mSync) {
            // The device is stored before the checks, so getDevice returns it even if the open
            // below is refused.
            mAndroidCameraDevice = device;
        }
        // Missing CAMERA permission or an unusable id ends with IllegalStateException before any
        // camera is touched.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("没有相机权限！");
        }
        // isSupport must run before Camera.open, because it is what writes mCameraId and the
        // facing flag from the device's id string.
        if (!isSupport(device.getCameraId())) {
            throw new IllegalStateException("不支该相机，cameraId = " + device.getCameraId());
        }
        synchronized (mSync) {
            // Camera.open throws RuntimeException when the camera is busy or missing; the handler
            // reports it through onError.
            mCamera = Camera.open(mCameraId);
            mIsOpened = true;
            mIsReleased = false;
        }
        initParameters();
        updateCameraParams();
    }

    /**
     * Refreshes the supported preview sizes from the camera.
     */
    @Override
    public void updateCameraParams() {
        synchronized (mSync) {
            // Cleared before the null check, so a closed camera leaves an empty list rather than
            // stale sizes.
            mSupportedPreviewSizes.clear();
            if (mCamera == null) {
                return;
            }
            List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
            if (sizes != null) {
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    mSupportedPreviewSizes.add(new Size(ImageFormat.NV21, 0, i, size.width, size.height));
                }
            }
        }
    }

    /**
     * Applies the preview size, routes the preview to the texture and starts delivering frames.
     */
    @Override
    public void startPreview(final SurfaceTexture surfaceTexture) {
        synchronized (mSync) {
            // If a preview is already running the call is ignored, so a size set since then only
            // applies after stopPreview and a new startPreview.
            if (mCamera == null || mIsPreviewing) {
                return;
            }
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);
                // Frame size is pinned here because setPreviewSize may change mPreviewWidth/Height
                // while this preview keeps running at the old size; onFrame tags each frame with
                // these values.
                mFrameWidth = mPreviewWidth;
                mFrameHeight = mPreviewHeight;
                if (surfaceTexture != null) {
                    mCamera.setPreviewTexture(surfaceTexture);
                }
            } catch (IOException | RuntimeException e) {
                log("startPreview: " + e);
                return;
            }
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    onFrame(data);
                }
            });
            mCamera.startPreview();
            mIsPreviewing = true;
        }
    }

    private void onFrame(byte[] data) {
        OnCameraDataCallback callback;
        synchronized (mSync) {
            // Frames arriving after stopPreview, or without data, are dropped.
            if (!mIsPreviewing || data == null) {
                return;
            }
            // The copy is stored with the pinned size; for example, 640x480 gives a 460800-byte
            // NV21 frame, which lastFrameAsJpeg reads later.
            mLastFrame = data.clone();
            mLastFrameWidth = mFrameWidth;
            mLastFrameHeight = mFrameHeight;
            callback = mOnCameraDataCallback;
        }
        // Invoked outside mSync so the client's work on the frame does not hold the lock that
        // other camera calls need.
        if (callback != null) {
            callback.onPreviewFrame(data);
        }
    }

    @Override
    public void stopPreview() {
        synchronized (mSync) {
            if (mCamera != null && mIsPreviewing) {
                // The callback is removed first, then the preview stopped; mIsPreviewing is
                // cleared either way so a later startPreview is not skipped.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }
            mIsPreviewing = false;
        }
    }

    @Override
    public void startFocus() {
        synchronized (mSync) {
            if (mCamera == null || !mIsPreviewing) {
                return;
            }
            try {
                // One-shot focus with no completion callback; a RuntimeException is only logged.
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                log("autoFocus: " + e);
            }
        }
    }

    /**
     * Takes a JPEG still; the preview stops for the shot and is restarted afterwards, as the
     * legacy API requires.
     */
    @Override
    public void capture() {
        synchronized (mSync) {
            if (mCamera == null || !mIsPreviewing) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // Rotation is set per shot so the JPEG follows the display orientation at the moment
            // of capture.
            parameters.setRotation(getJpegRotation());
            mCamera.setParameters(parameters);
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    byte[] picture = data;
                    // Missing or empty JPEG bytes fall back to the last preview frame. If no frame
                    // exists either, an empty array is delivered, and saveImage then refuses it.
                    if (picture == null || picture.length == 0) {
                        picture = lastFrameAsJpeg();
                    }
                    synchronized (mSync) {
                        // takePicture stops the preview; restart it if still wanted.
                        if (mCamera != null && mIsPreviewing) {
                            mCamera.startPreview();
                        }
                    }
                    OnCameraDataCallback callback = mOnCameraDataCallback;
                    if (callback != null) {
                        callback.onPictureTaken(picture);
                    }
                }
            });
        }
    }

    /**
     * The newest preview frame as JPEG, or an empty array when no frame has arrived yet.
     */
    private byte[] lastFrameAsJpeg() {
        byte[] frame;
        int width, height;
        synchronized (mSync) {
            frame = mLastFrame;
            width = mLastFrameWidth;
            height = mLastFrameHeight;
        }
        // NV21 needs width*height*3/2 bytes (Y plane plus half-size chroma); for example, 320x240
        // needs 115200. A shorter or missing frame yields an empty array.
        if (frame == null || frame.length < width * height * 3 / 2) {
            return new byte[0];
        }
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(frame, width, height), width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * NV21 (Y plane, then interleaved V/U at half resolution) to ARGB pixels, BT.601.
     */
    public static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows: with width 4 and height 4, frameSize is 16,
            // and rows j=2 and j=3 both read V/U starting at offset 20.
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                // Luma is offset by 16 and floored at 0, so a Y byte below 16 is treated as black.
                int y = (nv21[j * width + i] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                // i & ~1 rounds down to even, so each pixel pair shares one V,U pair, with V first
                // and then U; for example, i=3 reads bytes uvRow+2 and uvRow+3.
                int uvIndex = uvRow + (i & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                // The coefficients are BT.601 factors scaled by 1024 and undone by >>10. For
                // example, Y=235 with U=V=128 gives y=219, and 1192*219=261048 >>10 = 254 for each
                // of r, g and b.
                int y1192 = 1192 * y;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * JPEG bytes are written as they are; a ".png" file gets the picture re-encoded as PNG.
     */
    @Override
    public void saveImage(byte[] bytes, File file) {
        if (bytes == null || bytes.length == 0) {
            log("saveImage: no picture data for " + file);
            return;
        }
        String name = file.getName();
        // Takes the text after the last dot; a name without a dot yields the whole name, because
        // lastIndexOf returns -1.
        String fileType = name.substring(name.lastIndexOf(".") + 1);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A PNG name gets the decoded picture re-encoded at quality 100; any other extension
            // gets the bytes written unchanged.
            if ("png".equalsIgnoreCase(fileType)) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    log("saveImage: undecodable picture");
                    // The stream is still closed by try-with-resources; the file has already been
                    // created and stays empty, and no media scan is made.
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                bitmap.recycle();
            } else {
                fos.write(bytes);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, null, null);
    }

    @Override
    public void close() {
        synchronized (mSync) {
            if (mCamera != null) {
                // Called while holding mSync; the lock is reentrant, so stopPreview's own
                // synchronized block does not block.
                stopPreview();
                mCamera.release();
                mCamera = null;
                log("close");
            }
            mIsOpened = false;
        }
    }

    @Override
    public void release() {
        close();
        synchronized (mSync) {
            mIsReleased = true;
            // Drops the cached frame so a still taken after release cannot fall back to old data.
            mLastFrame = null;
        }
    }

    /**
     * Stored for the next startPreview. A size the open camera does not list is refused with
     * IllegalArgumentException and the previous size is kept.
     */
    @Override
    public void setPreviewSize(final int width, final int height) {
        synchronized (mSync) {
            // An empty list means no camera has been opened, or the camera reported no sizes;
            // either way no check is made.
            if (!mSupportedPreviewSizes.isEmpty()) {
                boolean supported = false;
                for (Size size : mSupportedPreviewSizes) {
                    if (size.width == width && size.height == height) {
                        supported = true;
                        break;
                    }
                }
                if (!supported) {
                    throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
                }
            }
            mPreviewWidth = width;
            mPreviewHeight = height;
        }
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
     * True for a numeric id below Camera.getNumberOfCameras(); records the id and facing.
     */
    @Override
    public boolean isSupport(String cameraId) {
        int id;
        try {
            // The id must be a decimal integer string such as "1"; any other text counts as
            // unsupported.
            id = Integer.parseInt(cameraId);
        } catch (NumberFormatException e) {
            return false;
        }
        if (id < 0 || id >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        synchronized (mSync) {
            // Side effect: even a plain support check replaces the id that openCamera will open.
            mCameraId = id;
            mIsCameraFacingFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return true;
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
        return mIsReleased;
    }

    @Override
    public AndroidCameraDevice getDevice() {
        synchronized (mSync) {
            return mAndroidCameraDevice;
        }
    }

    /**
     * JPEG rotation from the camera's mounting and the current activity's display rotation.
     */
    private int getJpegRotation() {
        if (mCameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        Activity activity = SystemUtil.getCurrentActivity();
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras add the display rotation because their image is mirrored; for example,
            // orientation 270 with the display at 90 gives (270+90)%360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // Back cameras subtract it; for example, orientation 90 with the display at 90 gives
        // (90-90+360)%360 = 0, and the +360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    private void log(final String message) {
        Log.i(TAG, message);
    }
}
