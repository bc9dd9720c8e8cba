/*
 * Single callback that hands preview data over as a byte array.
 */
package com.serenegiant.usb.common.listener;

/**
 * 预览数据接口回调
 */
public interface IPreViewResultListener {
	void onPreviewResult(byte[] data);
}
