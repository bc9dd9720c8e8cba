package com.brirerix.optimotion.tv.base.util;

import android.net.TrafficStats;

/**
 * Bytes this app sent and received since the previous sample. calculateXxSpeed takes a sample;
 * getXxSpeed returns the bytes between the last two samples (0 after the first one). The caller
 * samples every intervalMillis and turns bytes into a rate itself.
 */
public final class TrafficUtils {

    private static long lastTx = -1;
    private static long lastRx = -1;
    private static long txSpeed;
    private static long rxSpeed;

    private TrafficUtils() {}

    public static synchronized void calculateTxSpeed(long intervalMillis) {
        long now = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        txSpeed = lastTx < 0 || now < lastTx ? 0 : now - lastTx;
        lastTx = now;
    }

    public static synchronized void calculateRxSpeed(long intervalMillis) {
        long now = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        rxSpeed = lastRx < 0 || now < lastRx ? 0 : now - lastRx;
        lastRx = now;
    }

    public static synchronized long getTxSpeed() {
        return txSpeed;
    }

    public static synchronized long getRxSpeed() {
        return rxSpeed;
    }
}
