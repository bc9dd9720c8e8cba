/*
 * Samples upload and download speed once per interval on the main looper and keeps peak and
 * average figures for one session. startCalculateNetSpeed clears the counters and starts a
 * self-rescheduling MSG_UPDATE_SPEED message; each tick asks TrafficUtils for the rates,
 * accumulates them and posts onSpeed. stopAndReport posts a single onSummary and then resets,
 * which also cancels the loop and drops the listener. One shared instance comes from the holder
 * class, and an attachment slot lets callers hand over one object.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.brirerix.optimotion.tv.base.util.TrafficUtils;

public class NetTrafficUtil {

    private static final int MSG_UPDATE_SPEED = 1234;
    /**
     * Only samples above 0 go into sums and counts, so idle ticks do not pull the averages down.
     */
    private long sumRx;
    private long countRx;
    private long peakRx;
    private long sumTx;
    private long countTx;
    private long peakTx;
    private OnNetTrafficEventListener eventListener;
    /**
     * Used both as the period TrafficUtils measures over and as the divisor when turning bytes
     * into per-second speed.
     */
    private long intervalMillis = 1000;
    private Object attachment;
    /**
     * Ticks run on the main thread, so the counters are updated there.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_UPDATE_SPEED) {
                TrafficUtils.calculateTxSpeed(intervalMillis);
                long txDelta = TrafficUtils.getTxSpeed();
                if (txDelta > 0) {
                    sumTx += txDelta;
                    ++countTx;
                }
                if (txDelta > peakTx) {
                    peakTx = txDelta;
                }

                TrafficUtils.calculateRxSpeed(intervalMillis);
                long rxDelta = TrafficUtils.getRxSpeed();
                if (rxDelta > 0) {
                    sumRx += rxDelta;
                    ++countRx;
                }
                if (rxDelta > peakRx) {
                    peakRx = rxDelta;
                }

                if (eventListener != null && uiHandler != null) {
                    // onSpeed runs as a separate posted runnable using the values of this tick.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onSpeed(bytesToSpeed(txDelta, intervalMillis), bytesToSpeed(rxDelta, intervalMillis));
                        }
                    });
                }
                if (uiHandler != null) {
                    // The loop keeps going until resetCounters removes the pending message.
                    uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, intervalMillis);
                }
            }
        }
    };

    private NetTrafficUtil() {
    }

    public static NetTrafficUtil getInstance() {
        return Holder.instance;
    }

    public void startCalculateNetSpeed(OnNetTrafficEventListener listener) {
        // Resetting first cancels any loop and listener left from an earlier session.
        resetCounters();
        eventListener = listener;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(MSG_UPDATE_SPEED);
        }
    }

    public void stopAndReport() {
        // Without a listener or handler the counters are just cleared and no summary is sent.
        if (eventListener != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onSummary(
                            bytesToSpeed(peakTx, intervalMillis),
                            bytesToSpeed(countTx == 0 ? 0 : sumTx / countTx, intervalMillis),
                            bytesToSpeed(peakRx, intervalMillis),
                            bytesToSpeed(countRx == 0 ? 0 : sumRx / countRx, intervalMillis));
                    resetCounters();
                }
            });
        } else {
            resetCounters();
        }
    }

    private void resetCounters() {
        if (uiHandler != null) {
            // Removing every message stops the tick loop and also drops any onSpeed or onSummary
            // not yet run.
            uiHandler.removeCallbacksAndMessages(null);
        }
        sumRx = 0;
        countRx = 0;
        peakRx = 0;
        sumTx = 0;
        countTx = 0;
        peakTx = 0;
        eventListener = null;
    }

    public void setAttachment(Object object) {
        attachment = object;
    }

    public Object takeAttachment() {
        // Returns the stored object once; a second call returns null until setAttachment runs
        // again.
        Object tmp = attachment;
        attachment = null;
        return tmp;
    }

    /**
     * 将一段时间内的字节数换算为每秒速度
     *
     * @param bytes  字节数
     * @param millis 时间段（毫秒）
     */
    public float bytesToSpeed(long bytes, long millis) {
        // Example: 250000 bytes over 1000 ms gives 250000, and over 500 ms gives 500000; the
        // result is rounded to a whole number.
        return Math.round(bytes / (millis / 1000F));
    }

    /**
     * 网络事件监听
     */
    public interface OnNetTrafficEventListener {
        /**
         * 返回上传和下载的的当前网络速度
         *
         * @param txSpeed 上传速度
         * @param rxSpeed 下载速度
         */
        void onSpeed(float txSpeed, float rxSpeed);

        /**
         * 返回最大和平均网络速度
         */
        void onSummary(float peakTx, float avgTx, float peakRx, float avgRx);
    }

    private static final class Holder {

        /**
         * Created on the first getInstance call, when the holder class is initialized.
         */
        private static final NetTrafficUtil instance = new NetTrafficUtil();
    }
}
