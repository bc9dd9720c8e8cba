/*
 * Declares how a camera is driven: it is opened with caller-chosen arguments and previewed on a
 * caller-chosen surface type. It is then used for still captures and recordings whose results come
 * back through listener interfaces. CameraCallback gives lifecycle notifications, and integer
 * constants name each operation.
 */
package com.serenegiant.usb.common;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.listener.ICaptureListener;
import com.serenegiant.usb.common.listener.IEncodeResultListener;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;

import java.util.List;

public interface ICameraHandler<CameraOpenArgs, PreViewStartSurface> {

    /**
     * Operation codes run from 0 to 12 with 8 left unassigned, and MSG_MEDIA_UPDATE has no
     * matching method here.
     */
    int MSG_OPEN = 0;
    int MSG_CLOSE = 1;
    int MSG_PREVIEW_START = 2;
    int MSG_PREVIEW_STOP = 3;
    int MSG_CAPTURE_STILL = 4;
    int MSG_CAPTURE_START = 5;
    int MSG_CAPTURE_STOP = 6;
    int MSG_MEDIA_UPDATE = 7;
    int MSG_RELEASE = 9;
    int MSG_CAMERA_FOUCS = 10;
    int MSG_PREVIEW_SIZE = 11;
    int MSG_MIRROR_TYPE = 12;

    boolean isOpened();

    boolean isRecording();

    boolean isPreviewing();

    int getWidth();

    int getHeight();

    void open(CameraOpenArgs args);

    void close();

    void release();

    void startPreview(PreViewStartSurface args);

    void stopPreview();

    void setOnPreViewResultListener(IPreViewResultListener listener);

    List<Size> getSupportedPreviewSizes();

    void captureStill(String file, ICaptureListener listener);

    void startRecording(RecordParams params, IEncodeResultListener listener);

    void stopRecording();

    void startCameraFoucs();

    void setCameraMirror(int type);

    boolean isFacingFront();

    void setPreviewSize(int width, int height);

    /**
     * Its notifications match the open, close, preview and recording calls, and onError carries a
     * failure as an Exception.
     */
    public interface CameraCallback {
        public void onOpen();

        public void onClose();

        public void onStartPreview();

        public void onStopPreview();

        public void onStartRecording();

        public void onStopRecording();

        public void onError(final Exception e);
    }
}
