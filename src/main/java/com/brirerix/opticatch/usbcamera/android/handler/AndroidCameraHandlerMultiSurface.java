package com.brirerix.opticatch.usbcamera.android.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.common.ICameraHandlerMultiSurface;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.brirerix.opticatch.usbcamera.android.camera.AndroidCamera1;
import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;
import com.brirerix.opticatch.usbcamera.constant.MirrorType;
import com.brirerix.opticatch.usbcamera.constant.ScaleType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AndroidCameraHandler that shows the preview on any number of Surfaces. The camera renders into
 * an internal SurfaceTexture; every preview frame (NV21, after the camera mirror) is converted to
 * a Bitmap and drawn on each added Surface with that surface's scale type and the preview mirror.
 * The caller's preview listener still receives every frame first.
 */
public class AndroidCameraHandlerMultiSurface extends AndroidCameraHandler
        implements ICameraHandlerMultiSurface<AndroidCameraDevice, SurfaceTexture> {
    private static final String TAG = "AndroidCameraMultiSurf";

    private static final class SurfaceEntry {
        final Surface surface;
        final boolean recordable;
        int scaleType = ScaleType.FIT_XY;
        float surfaceWidth;
        float surfaceHeight;
        float[] matrix;

        SurfaceEntry(Surface surface, boolean recordable) {
            this.surface = surface;
            this.recordable = recordable;
        }
    }

    private final Map<Integer, SurfaceEntry> mSurfaces = new LinkedHashMap<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile IPreViewResultListener mClientListener;
    private volatile int mPreviewMirror = MirrorType.MIRROR_NORMAL;
    private SurfaceTexture mPreviewTexture;
    private Bitmap mFrameBitmap;

    /**
     * Receives every frame from the camera thread: the client first, then the surfaces.
     */
    private final IPreViewResultListener mFrameTap = new IPreViewResultListener() {
        @Override
        public void onPreviewResult(byte[] data) {
            IPreViewResultListener client = mClientListener;
            if (client != null) {
                client.onPreviewResult(data);
            }
            drawFrame(data, getWidth(), getHeight());
        }
    };

    /**
     * Built by CameraThread through reflection.
     */
    protected AndroidCameraHandlerMultiSurface(CameraThread thread) {
        super(thread);
        super.setOnPreViewResultListener(mFrameTap);
    }

    /**
     * Starts a camera thread and returns its handler, or null if the handler could not be built.
     */
    public static AndroidCameraHandlerMultiSurface createHandler(Context context) {
        CameraThread thread = new CameraThread(AndroidCameraHandlerMultiSurface.class, context);
        thread.start();
        return (AndroidCameraHandlerMultiSurface) thread.getHandler();
    }

    @Override
    public void setOnPreViewResultListener(IPreViewResultListener listener) {
        mClientListener = listener;
        // The base keeps one listener for all handlers; keep this handler's tap there.
        super.setOnPreViewResultListener(mFrameTap);
    }

    @Override
    public void addSurface(int id, Surface surface, boolean isRecordable) {
        if (surface == null) {
            return;
        }
        synchronized (mSurfaces) {
            mSurfaces.put(id, new SurfaceEntry(surface, isRecordable));
        }
    }

    @Override
    public void removeSurface(int id) {
        synchronized (mSurfaces) {
            mSurfaces.remove(id);
        }
    }

    /**
     * Starts the preview into the handler's own texture; frames reach the surfaces by drawing.
     */
    @Override
    public void startPreview() {
        checkReleased();
        synchronized (mSurfaces) {
            if (mPreviewTexture == null) {
                mPreviewTexture = new SurfaceTexture(0);
            }
        }
        super.setOnPreViewResultListener(mFrameTap);
        startPreview(mPreviewTexture);
    }

    /**
     * xScale and yScale carry the surface's width and height (as AndroidCameraWrapper passes
     * them); matrix is used with ScaleType.MATRIX only.
     */
    @Override
    public void setPreviewSurfaceScaleType(int id, int scaleType, float xScale, float yScale, float[] matrix) {
        synchronized (mSurfaces) {
            SurfaceEntry entry = mSurfaces.get(id);
            if (entry != null) {
                entry.scaleType = scaleType;
                entry.surfaceWidth = xScale;
                entry.surfaceHeight = yScale;
                entry.matrix = matrix;
            }
        }
    }

    /**
     * Mirror of what the surfaces show (MirrorType); the frames given to listeners are not
     * affected.
     */
    @Override
    public void setPreviewMirror(int type) {
        mPreviewMirror = type % 4;
    }

    @Override
    public void release() {
        super.release();
        synchronized (mSurfaces) {
            mSurfaces.clear();
            if (mPreviewTexture != null) {
                mPreviewTexture.release();
                mPreviewTexture = null;
            }
        }
        mClientListener = null;
    }

    private void drawFrame(byte[] frame, int width, int height) {
        List<SurfaceEntry> entries;
        synchronized (mSurfaces) {
            if (mSurfaces.isEmpty()) {
                return;
            }
            entries = new ArrayList<>(mSurfaces.values());
        }
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return;
        }
        if (mFrameBitmap == null || mFrameBitmap.getWidth() != width || mFrameBitmap.getHeight() != height) {
            mFrameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mFrameBitmap.setPixels(AndroidCamera1.nv21ToArgb(frame, width, height), 0, width, 0, 0, width, height);
        for (SurfaceEntry entry : entries) {
            if (!entry.surface.isValid()) {
                continue;
            }
            Canvas canvas = null;
            try {
                canvas = entry.surface.lockCanvas(null);
                float dstW = canvas.getWidth() > 0 ? canvas.getWidth() : entry.surfaceWidth;
                float dstH = canvas.getHeight() > 0 ? canvas.getHeight() : entry.surfaceHeight;
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(mFrameBitmap, buildMatrix(entry, width, height, dstW, dstH), mPaint);
            } catch (RuntimeException e) {
                // Surface released or busy between isValid and lockCanvas: skip this frame.
                Log.w(TAG, "drawFrame: " + e);
            } finally {
                if (canvas != null) {
                    try {
                        entry.surface.unlockCanvasAndPost(canvas);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "unlockCanvasAndPost: " + e);
                    }
                }
            }
        }
    }

    /**
     * Preview mirror about the frame centre, then the scale type's mapping of the frame
     * (srcW x srcH) into the surface (dstW x dstH).
     */
    private Matrix buildMatrix(SurfaceEntry entry, float srcW, float srcH, float dstW, float dstH) {
        Matrix m = new Matrix();
        int mirror = mPreviewMirror;
        float sx = (mirror == MirrorType.MIRROR_HORIZONTAL || mirror == MirrorType.MIRROR_BOTH) ? -1f : 1f;
        float sy = (mirror == MirrorType.MIRROR_VERTICAL || mirror == MirrorType.MIRROR_BOTH) ? -1f : 1f;
        m.setScale(sx, sy, srcW / 2f, srcH / 2f);
        if (dstW <= 0 || dstH <= 0) {
            return m;
        }
        RectF src = new RectF(0, 0, srcW, srcH);
        RectF dst = new RectF(0, 0, dstW, dstH);
        Matrix s = new Matrix();
        float fx = dstW / srcW;
        float fy = dstH / srcH;
        float f;
        switch (entry.scaleType) {
            case ScaleType.MATRIX:
                if (entry.matrix != null && entry.matrix.length >= 9) {
                    s.setValues(entry.matrix);
                }
                break;
            case ScaleType.FIT_START:
                s.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case ScaleType.FIT_CENTER:
                s.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
            case ScaleType.FIT_END:
                s.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case ScaleType.CENTER:
                s.setTranslate((dstW - srcW) / 2f, (dstH - srcH) / 2f);
                break;
            case ScaleType.CENTER_INSIDE:
                f = Math.min(1f, Math.min(fx, fy));
                s.setScale(f, f);
                s.postTranslate((dstW - srcW * f) / 2f, (dstH - srcH * f) / 2f);
                break;
            case ScaleType.CENTER_CROP:
                f = Math.max(fx, fy);
                s.setScale(f, f);
                s.postTranslate((dstW - srcW * f) / 2f, (dstH - srcH * f) / 2f);
                break;
            case ScaleType.CENTER_CROP_HORIZONTAL:
                // Fills the width; the height is cropped or padded around the centre.
                s.setScale(fx, fx);
                s.postTranslate(0, (dstH - srcH * fx) / 2f);
                break;
            case ScaleType.CENTER_CROP_VERTICAL:
                // Fills the height; the width is cropped or padded around the centre.
                s.setScale(fy, fy);
                s.postTranslate((dstW - srcW * fy) / 2f, 0);
                break;
            case ScaleType.FIT_XY:
            default:
                s.setScale(fx, fy);
                break;
        }
        m.postConcat(s);
        return m;
    }
}
