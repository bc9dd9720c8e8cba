/*
 * Callbacks for encoder output: finished recording paths, encoded chunks with offset, timestamp
 * and type, and separate video, SPS/PPS and audio pushes.
 */
package com.serenegiant.usb.common.listener;

/**
 * 编码接口回调
 */
public interface IEncodeResultListener {
	void onRecordResult(String[] videoPaths);

	void onEncodeResult(byte[] data, int offset,
	                    int length, long timestamp, int type);

	void onPushVideoData(byte[] data, int size, boolean isKeyFrame);

	void onPushSPSPPS(byte[] sps, int spsLength, byte[] pps, int ppsLength);

	void onPushAudioData(byte[] data, int size);
}
