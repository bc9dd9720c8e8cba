// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.common;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;
import android.view.Surface;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler of one UVC (USB video class) camera. Streaming video from a UVC device needs the native
 * libuvc/libusb stack, which this stand-in does not have: it keeps the handler's state machine
 * (open / preview / recording / release, surfaces, sizes, mirror) and reads the sizes the camera
 * offers from its USB descriptors, but it receives no frames. So no preview frame reaches the
 * listener or the surfaces, a still fails (onCaptureResult(null)) and a recording ends with no
 * file (onRecordResult with an empty list).
 */
public class UVCCameraHandlerMultiSurface implements ICameraHandlerMultiSurface<USBMonitor.UsbControlBlock, Object> {
    private static final String TAG = "UVCCameraHandlerMS";
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private static final class SurfaceEntry {
        final Surface surface;
        final boolean recordable;
        int scaleType;
        float width;
        float height;

        SurfaceEntry(Surface surface, boolean recordable) {
            this.surface = surface;
            this.recordable = recordable;
        }
    }

    private final Context mContext;
    private final int mEncoderType;
    private final Map<Integer, SurfaceEntry> mSurfaces = new LinkedHashMap<>();
    private final List<Size> mSupportedSizes = new ArrayList<>();
    private USBMonitor.UsbControlBlock mCtrlBlock;
    private IPreViewResultListener mPreviewListener;
    private IEncodeResultListener mEncodeListener;
    private RecordParams mRecordParams;
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    private int mCameraMirror;
    private int mPreviewMirror;
    private boolean mPreviewing;
    private boolean mRecording;
    private boolean mReleased;

    private UVCCameraHandlerMultiSurface(Context context, int encoderType) {
        mContext = context.getApplicationContext();
        mEncoderType = encoderType;
    }

    /**
     * encoderType names the recording encoder of the library (1 = buffer encoder); it is kept only.
     */
    public static UVCCameraHandlerMultiSurface createHandler(Context context, int encoderType) {
        return new UVCCameraHandlerMultiSurface(context, encoderType);
    }

    private void checkReleased() {
        if (mReleased) {
            throw new IllegalStateException("already released");
        }
    }

    @Override
    public synchronized boolean isOpened() {
        return mCtrlBlock != null;
    }

    @Override
    public synchronized boolean isRecording() {
        return mRecording;
    }

    @Override
    public synchronized boolean isPreviewing() {
        return mPreviewing;
    }

    @Override
    public synchronized int getWidth() {
        return mWidth;
    }

    @Override
    public synchronized int getHeight() {
        return mHeight;
    }

    /**
     * Takes the device whose connection the control block holds; a closed block is refused.
     */
    @Override
    public synchronized void open(USBMonitor.UsbControlBlock ctrlBlock) {
        checkReleased();
        close();
        if (ctrlBlock == null || ctrlBlock.isClosed()) {
            Log.w(TAG, "open: no open connection");
            return;
        }
        mCtrlBlock = ctrlBlock;
        mSupportedSizes.clear();
        mSupportedSizes.addAll(readFrameSizes(ctrlBlock.getConnection()));
        Log.i(TAG, "open " + ctrlBlock.getDevice().getDeviceName() + " sizes " + mSupportedSizes);
    }

    /**
     * Stops recording and preview and lets go of the device (the monitor owns the connection).
     */
    @Override
    public synchronized void close() {
        stopPreview();
        mCtrlBlock = null;
        mSupportedSizes.clear();
    }

    @Override
    public synchronized void release() {
        close();
        mSurfaces.clear();
        mPreviewListener = null;
        mReleased = true;
    }

    @Override
    public synchronized void startPreview(Object surface) {
        startPreview();
    }

    @Override
    public synchronized void startPreview() {
        checkReleased();
        if (mCtrlBlock == null || mPreviewing) {
            return;
        }
        mPreviewing = true;
    }

    @Override
    public synchronized void stopPreview() {
        stopRecording();
        mPreviewing = false;
    }

    @Override
    public synchronized void setOnPreViewResultListener(IPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    /**
     * Null before open.
     */
    @Override
    public synchronized List<Size> getSupportedPreviewSizes() {
        return mCtrlBlock != null ? new ArrayList<>(mSupportedSizes) : null;
    }

    /**
     * No frame ever arrives from the device here, so there is nothing to save.
     */
    @Override
    public void captureStill(String file, ICaptureListener listener) {
        Log.w(TAG, "captureStill: no frame from the UVC device, " + file + " not written");
        if (listener != null) {
            listener.onCaptureResult(null);
        }
    }

    @Override
    public synchronized void startRecording(RecordParams params, IEncodeResultListener listener) {
        checkReleased();
        if (!mPreviewing || mRecording) {
            return;
        }
        mRecordParams = params;
        mEncodeListener = listener;
        mRecording = true;
    }

    /**
     * Reports the files written: none, as no frame arrived.
     */
    @Override
    public synchronized void stopRecording() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        IEncodeResultListener listener = mEncodeListener;
        mEncodeListener = null;
        mRecordParams = null;
        if (listener != null) {
            listener.onRecordResult(new String[0]);
        }
    }

    @Override
    public void startCameraFoucs() {
        // UVC cameras focus by themselves; there is no focus request to make.
    }

    @Override
    public synchronized void setCameraMirror(int type) {
        mCameraMirror = type % 4;
    }

    @Override
    public boolean isFacingFront() {
        return false;
    }

    /**
     * Applies while not previewing; a size the camera's descriptors do not list is refused.
     */
    @Override
    public synchronized void setPreviewSize(int width, int height) {
        if (mPreviewing) {
            Log.w(TAG, "setPreviewSize: previewing");
            return;
        }
        if (!mSupportedSizes.isEmpty()) {
            boolean found = false;
            for (Size size : mSupportedSizes) {
                if (size.width == width && size.height == height) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.w(TAG, "setPreviewSize: unsupported " + width + "x" + height);
                return;
            }
        }
        mWidth = width;
        mHeight = height;
    }

    @Override
    public synchronized void addSurface(int id, Surface surface, boolean isRecordable) {
        if (surface != null) {
            mSurfaces.put(id, new SurfaceEntry(surface, isRecordable));
        }
    }

    @Override
    public synchronized void removeSurface(int id) {
        mSurfaces.remove(id);
    }

    /**
     * xScale and yScale carry the surface's width and height, as the wrapper passes them.
     */
    @Override
    public synchronized void setPreviewSurfaceScaleType(int id, int scaleType, float xScale, float yScale, float[] matrix) {
        SurfaceEntry entry = mSurfaces.get(id);
        if (entry != null) {
            entry.scaleType = scaleType;
            entry.width = xScale;
            entry.height = yScale;
        }
    }

    @Override
    public synchronized void setPreviewMirror(int type) {
        mPreviewMirror = type % 4;
    }

    /**
     * Frame sizes from the video-streaming interfaces' class-specific descriptors (UVC 1.1:
     * VS_FORMAT_UNCOMPRESSED 0x04 / VS_FORMAT_MJPEG 0x06, each followed by its frame descriptors
     * VS_FRAME_UNCOMPRESSED 0x05 / VS_FRAME_MJPEG 0x07 with wWidth at byte 5, wHeight at byte 7).
     */
    private static List<Size> readFrameSizes(UsbDeviceConnection connection) {
        List<Size> sizes = new ArrayList<>();
        byte[] raw = connection != null ? connection.getRawDescriptors() : null;
        if (raw == null) {
            return sizes;
        }
        boolean inVideoStreaming = false;
        int formatType = 0;
        int pos = 0;
        while (pos + 2 <= raw.length) {
            int length = raw[pos] & 0xff;
            if (length < 2 || pos + length > raw.length) {
                break;
            }
            int type = raw[pos + 1] & 0xff;
            if (type == 0x04 && length >= 7) {
                // interface descriptor: class 14 (video), subclass 2 (streaming)
                inVideoStreaming = (raw[pos + 5] & 0xff) == 14 && (raw[pos + 6] & 0xff) == 2;
            } else if (type == 0x24 && inVideoStreaming && length >= 3) {
                int subtype = raw[pos + 2] & 0xff;
                if (subtype == 0x04 || subtype == 0x06) {
                    formatType = subtype;
                } else if ((subtype == 0x05 || subtype == 0x07) && length >= 9) {
                    int index = raw[pos + 3] & 0xff;
                    int width = (raw[pos + 5] & 0xff) | ((raw[pos + 6] & 0xff) << 8);
                    int height = (raw[pos + 7] & 0xff) | ((raw[pos + 8] & 0xff) << 8);
                    sizes.add(new Size(formatType, subtype, index, width, height));
                }
            }
            pos += length;
        }
        return sizes;
    }
}
