// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.encoder.biz;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Thread encoding NV21 preview frames to H.264 with MediaCodec. Each encoded frame goes to the
 * listener (key frames prefixed with the SPS/PPS, spsPpsLength telling how many bytes that is) and
 * to the muxer, if one is set. Frames arriving faster than the encoder takes them are dropped,
 * oldest first.
 */
public class H264EncodeConsumer extends Thread {
    private static final String TAG = "H264EncodeConsumer";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final long TIMEOUT_US = 10000;

    public interface OnH264EncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, boolean isKeyFrame, int spsPpsLength);
    }

    private final int mWidth;
    private final int mHeight;
    private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>(3);
    private volatile boolean mExit;
    private volatile OnH264EncodeResultListener mListener;
    private volatile Mp4MediaMuxer mMuxer;
    private MediaFormat mOutputFormat;
    private byte[] mSpsPps = new byte[0];
    private long mStartNs = -1;

    public H264EncodeConsumer(int width, int height) {
        super(TAG);
        mWidth = width;
        mHeight = height;
    }

    public void setOnH264EncodeResultListener(OnH264EncodeResultListener listener) {
        mListener = listener;
    }

    /**
     * Muxer for the encoded stream; null detaches it. A muxer set after the encoder's format is
     * known gets the track right away.
     */
    public synchronized void setTmpuMuxer(Mp4MediaMuxer muxer) {
        mMuxer = muxer;
        if (muxer != null && mOutputFormat != null) {
            muxer.addTrack(mOutputFormat, true);
        }
    }

    /**
     * Queues one NV21 frame of the given size; frames of another size than the encoder's are
     * ignored. uvcAttached (whether a UVC camera was attached when the camera opened) does not
     * change the encoding.
     */
    public void setRawYuv(byte[] nv21, int width, int height, boolean uvcAttached) {
        if (mExit || nv21 == null || width != mWidth || height != mHeight
                || nv21.length < width * height * 3 / 2) {
            return;
        }
        while (!mFrames.offer(nv21)) {
            mFrames.poll();
        }
    }

    public void exit() {
        mExit = true;
    }

    @Override
    public void run() {
        MediaCodec codec = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!mExit) {
                byte[] frame;
                try {
                    frame = mFrames.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (frame != null) {
                    feed(codec, frame);
                }
                drain(codec, info);
            }
        } catch (Exception e) {
            Log.e(TAG, "encoder stopped", e);
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                    // not started
                }
                codec.release();
            }
            mFrames.clear();
        }
    }

    private void feed(MediaCodec codec, byte[] nv21) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer input = codec.getInputBuffer(index);
        int ySize = mWidth * mHeight;
        int size = ySize * 3 / 2;
        input.clear();
        // NV21 (V,U pairs) to NV12 (U,V pairs), the layout of COLOR_FormatYUV420SemiPlanar.
        input.put(nv21, 0, ySize);
        for (int i = ySize; i + 1 < size; i += 2) {
            input.put(nv21[i + 1]);
            input.put(nv21[i]);
        }
        long now = System.nanoTime();
        if (mStartNs < 0) {
            mStartNs = now;
        }
        codec.queueInputBuffer(index, 0, size, (now - mStartNs) / 1000, 0);
    }

    private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (this) {
                    mOutputFormat = codec.getOutputFormat();
                    if (mMuxer != null) {
                        mMuxer.addTrack(mOutputFormat, true);
                    }
                }
                continue;
            }
            if (index < 0) {
                return;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            if (output != null && info.size > 0) {
                byte[] data = new byte[info.size];
                output.position(info.offset);
                output.get(data);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mSpsPps = data;
                } else {
                    deliver(data, info);
                }
                Mp4MediaMuxer muxer = mMuxer;
                if (muxer != null) {
                    muxer.pumpStream(output, info, true);
                }
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    private void deliver(byte[] data, MediaCodec.BufferInfo info) {
        OnH264EncodeResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        if (keyFrame) {
            byte[] withHeader = new byte[mSpsPps.length + data.length];
            System.arraycopy(mSpsPps, 0, withHeader, 0, mSpsPps.length);
            System.arraycopy(data, 0, withHeader, mSpsPps.length, data.length);
            listener.onEncodeResult(withHeader, 0, withHeader.length, info.presentationTimeUs, true, mSpsPps.length);
        } else {
            listener.onEncodeResult(data, 0, data.length, info.presentationTimeUs, false, 0);
        }
    }
}
