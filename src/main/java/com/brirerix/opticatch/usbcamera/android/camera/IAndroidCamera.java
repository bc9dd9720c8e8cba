package com.brirerix.opticatch.usbcamera.android.camera;

import android.graphics.SurfaceTexture;

import com.brirerix.opticatch.usbcamera.android.monitor.AndroidCameraDevice;

import java.io.File;
import java.util.List;

/**
 * Contract for a device camera driven by an AndroidCameraDevice, delivering preview frames and
 * still pictures through OnCameraDataCallback.
 */
public interface IAndroidCamera {
    /**
     * Default preview size, 640 x 480.
     */
    int DEFAULT_PREVIEW_WIDTH = 640;
    int DEFAULT_PREVIEW_HEIGHT = 480;

    /**
     * 相机数据回调
     */
    interface OnCameraDataCallback {
        /**
         * One converted preview frame; in AndroidCamera2 it is NV21 bytes on the camera thread.
         */
        void onPreviewFrame(byte[] picture);

        /**
         * Still picture bytes; in AndroidCamera2 it is a JPEG file.
         */
        void onPictureTaken(byte[] picture);
    }

    /**
     * 设置相机数据回调接口
     * @param callback 回调
     */
    void setOnCameraDataCallback(final OnCameraDataCallback callback);

    /**
     * 初始化相机参数
     */
    void initParameters();

    /**
     * 打开相机
     */
    void openCamera(final AndroidCameraDevice device);

    /**
     * 更新相机参数
     */
    void updateCameraParams();

    /**
     * 开启预览
     */
    void startPreview(final SurfaceTexture surfaceTexture);

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 开启聚焦模式
     */
    void startFocus();

    /**
     * 拍照
     */
    void capture();

    /**
     * 保存图片
     */
    void saveImage(final byte[] bytes, final File file);

    /**
     * 关闭相机
     */
    void close();

    /**
     * 释放相机
     */
    void release();

    /**
     * 设置相机预览尺寸
     * @param width 宽
     * @param height 高
     */
    void setPreviewSize(final int width, final int height);

    /**
     * 获取预览宽度
     * @return 宽度
     */
    int getPreviewWidth();

    /**
     * 获取预览高度
     * @return 高度
     */
    int getPreviewHeight();

    /**
     * 获取支持的预览分辨率
     * @return 分辨率列表
     */
    List getSupportedPreviewSizes();

    /**
     * 是否支持该相机
     * @param cameraId 相机ID
     * @return 是否支持
     */
    boolean isSupport(String cameraId);

    /**
     * 是否是前置摄像头
     * @return true代表前置，false代表后置
     */
    boolean isCameraFacingFront();

    /**
     * 相机是否打开
     * @return true打开，false关闭
     */
    boolean isOpened();

    /**
     * 是否在预览中
     * @return true预览中，false未预览
     */
    boolean isPreviewing();

    /**
     * 相机是否释放
     * @return true已释放，false未释放
     */
    boolean isReleased();

    /**
     * Device given to the last openCamera, or null before any.
     */
    AndroidCameraDevice getDevice();
}
