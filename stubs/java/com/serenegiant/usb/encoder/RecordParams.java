// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.encoder;

/**
 * What to record: the mp4 path and whether audio is left out. The segment duration stays 0 (one
 * file at the path): the app never asks for segments.
 */
public class RecordParams {
    private String recordPath;
    private boolean voiceClose;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordDuration() {
        return 0;
    }

    public boolean isVoiceClose() {
        return voiceClose;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
