/*
 * Empty bodies for the video, SPS/PPS and audio push callbacks, so concrete subclasses need
 * implement only onRecordResult and onEncodeResult.
 */
package com.serenegiant.usb.common.listener;

public abstract class EncodeResultAdapter2 implements IEncodeResultListener {
    @Override
    public void onPushVideoData(byte[] data, int size, boolean isKeyFrame) {

    }

    @Override
    public void onPushSPSPPS(byte[] sps, int spsLength, byte[] pps, int ppsLength) {

    }

    @Override
    public void onPushAudioData(byte[] data, int size) {

    }
}
