/*
 * Empty bodies for the record and encode callbacks, so concrete subclasses implement only the
 * three push methods.
 */
package com.serenegiant.usb.common.listener;

public abstract class EncodeResultAdapter1 implements IEncodeResultListener {
    @Override
    public void onRecordResult(String[] videoPaths) {

    }

    @Override
    public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {

    }
}
