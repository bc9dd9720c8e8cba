// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb.encoder.biz;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Thread recording the microphone (44.1 kHz mono PCM) and encoding it to AAC-LC with MediaCodec;
 * each AAC frame goes to the listener and to the muxer, if one is set. Needs RECORD_AUDIO.
 */
public class AACEncodeConsumer extends Thread {
    private static final String TAG = "AACEncodeConsumer";
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final long TIMEOUT_US = 10000;

    public interface OnAACEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp);
    }

    private volatile boolean mExit;
    private volatile OnAACEncodeResultListener mListener;
    private volatile Mp4MediaMuxer mMuxer;
    private MediaFormat mOutputFormat;

    public AACEncodeConsumer() {
        super(TAG);
    }

    public void setOnAACEncodeResultListener(OnAACEncodeResultListener listener) {
        mListener = listener;
    }

    /**
     * Muxer for the encoded stream; null detaches it.
     */
    public synchronized void setTmpuMuxer(Mp4MediaMuxer muxer) {
        mMuxer = muxer;
        if (muxer != null && mOutputFormat != null) {
            muxer.addTrack(mOutputFormat, false);
        }
    }

    public void exit() {
        mExit = true;
    }

    @Override
    public void run() {
        AudioRecord recorder = null;
        MediaCodec codec = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minBuffer, 4096);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            recorder.startRecording();
            long startNs = System.nanoTime();
            byte[] pcm = new byte[bufferSize];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!mExit) {
                int read = recorder.read(pcm, 0, pcm.length);
                if (read > 0) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer input = codec.getInputBuffer(index);
                        input.clear();
                        int length = Math.min(read, input.remaining());
                        input.put(pcm, 0, length);
                        codec.queueInputBuffer(index, 0, length, (System.nanoTime() - startNs) / 1000, 0);
                    }
                } else if (read < 0) {
                    Log.e(TAG, "AudioRecord.read: " + read);
                    break;
                }
                drain(codec, info);
            }
        } catch (Exception e) {
            Log.e(TAG, "audio encoder stopped", e);
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                recorder.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                    // not started
                }
                codec.release();
            }
        }
    }

    private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (this) {
                    mOutputFormat = codec.getOutputFormat();
                    if (mMuxer != null) {
                        mMuxer.addTrack(mOutputFormat, false);
                    }
                }
                continue;
            }
            if (index < 0) {
                return;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            if (output != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                byte[] data = new byte[info.size];
                output.position(info.offset);
                output.get(data);
                OnAACEncodeResultListener listener = mListener;
                if (listener != null) {
                    listener.onEncodeResult(data, 0, data.length, info.presentationTimeUs);
                }
                Mp4MediaMuxer muxer = mMuxer;
                if (muxer != null) {
                    muxer.pumpStream(output, info, false);
                }
            }
            codec.releaseOutputBuffer(index, false);
        }
    }
}
