/*
 * Single callback that receives the path of a captured still picture.
 */
package com.serenegiant.usb.common.listener;

/**
 * 截图回调接口
 */
public interface ICaptureListener {
	void onCaptureResult(String picPath);
}
