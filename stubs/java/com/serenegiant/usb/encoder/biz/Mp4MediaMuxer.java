// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.encoder.biz;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the encoders' H.264 (and AAC) output into an mp4 file through MediaMuxer. The muxer
 * starts once the expected tracks are known (video, plus audio unless voiceClose) and drops
 * samples until then. With a duration above 0 the recording is split at the first video key frame
 * after each duration into "&lt;base&gt;-&lt;n&gt;&lt;ext&gt;" files (n from 0); otherwise it goes
 * to the path itself.
 */
public class Mp4MediaMuxer {
    private static final String TAG = "Mp4MediaMuxer";

    private final String mPath;
    private final long mDurationUs;
    private final boolean mVoiceClose;
    private MediaMuxer mMuxer;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mStarted;
    private boolean mReleased;
    private int mSegment;
    private long mSegmentStartUs = -1;

    public Mp4MediaMuxer(String path, int durationMs, boolean voiceClose) {
        mPath = path;
        mDurationUs = durationMs * 1000L;
        mVoiceClose = voiceClose;
    }

    private String segmentPath() {
        if (mDurationUs <= 0) {
            return mPath;
        }
        int dot = mPath.lastIndexOf('.');
        String base = dot == -1 ? mPath : mPath.substring(0, dot);
        String ext = dot == -1 ? "" : mPath.substring(dot);
        return base + "-" + mSegment + ext;
    }

    /**
     * Called by an encoder when its output format is known.
     */
    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        if (mReleased) {
            return;
        }
        if (isVideo) {
            mVideoFormat = format;
        } else {
            mAudioFormat = format;
        }
        startIfReady();
    }

    private void startIfReady() {
        if (mReleased || mStarted || mVideoFormat == null || (!mVoiceClose && mAudioFormat == null)) {
            return;
        }
        try {
            mMuxer = new MediaMuxer(segmentPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mVideoTrack = mMuxer.addTrack(mVideoFormat);
            mAudioTrack = !mVoiceClose ? mMuxer.addTrack(mAudioFormat) : -1;
            mMuxer.start();
            mStarted = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start " + segmentPath(), e);
            mMuxer = null;
        }
    }

    /**
     * One encoded sample; codec-config buffers are skipped (the formats carry them).
     */
    public synchronized void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isVideo) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size == 0) {
            return;
        }
        if (isVideo && mDurationUs > 0 && mStarted
                && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                && mSegmentStartUs >= 0 && info.presentationTimeUs - mSegmentStartUs >= mDurationUs) {
            stopMuxer();
            mSegment++;
            mSegmentStartUs = -1;
            startIfReady();
        }
        if (!mStarted) {
            return;
        }
        if (isVideo && mSegmentStartUs < 0) {
            mSegmentStartUs = info.presentationTimeUs;
        }
        int track = isVideo ? mVideoTrack : mAudioTrack;
        if (track < 0) {
            return;
        }
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        mMuxer.writeSampleData(track, buffer, info);
    }

    private void stopMuxer() {
        if (mMuxer != null) {
            try {
                if (mStarted) {
                    mMuxer.stop();
                }
            } catch (RuntimeException e) {
                // stop fails when nothing was written; the file is then unusable anyway
                Log.w(TAG, "stop", e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        mStarted = false;
    }

    /**
     * Finishes the file; samples and tracks arriving afterwards are ignored.
     */
    public synchronized void release() {
        mReleased = true;
        stopMuxer();
    }
}
