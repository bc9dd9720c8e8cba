/*
 * Callbacks for camera startup, preview size changes, raw preview frames, errors, and
 * configuration with size and texture orientation.
 */
package com.brirerix.optimotion.tv.traincenter.util.camera;

import android.hardware.Camera;

public interface CameraListener{
    void onCameraStarted();
    void onPreviewSizeChanged(int w, int h);
    void onPreviewFrame(byte[] data, Camera camera);
    void onError(Exception e);
    void onCameraConfigured(Camera camera, int w, int h, boolean isTextureOrientationPort);
}
