// Stand-in for the ViseBle library (com.vise.baseble.common.BleConfig): only the members this app calls.
package com.vise.baseble.common;

/** Timeouts (ms), retry counts and intervals (ms) used by scans, connections and GATT operations. */
public class BleConfig {

    private static final BleConfig INSTANCE = new BleConfig();

    /** Scan length in ms; -1 (or any value <= 0) scans until stopped. */
    private int scanTimeout = 20000;
    private int connectTimeout = 10000;
    private int operateTimeout = 5000;
    private int connectRetryCount = 0;
    private int connectRetryInterval = 1000;
    private int operateRetryCount = 0;
    private int operateRetryInterval = 1000;
    private int maxConnectCount = 5;

    private BleConfig() {
    }

    public static BleConfig getInstance() {
        return INSTANCE;
    }

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public BleConfig setOperateRetryInterval(int operateRetryInterval) {
        this.operateRetryInterval = operateRetryInterval;
        return this;
    }

    /** How many devices may be held connected; connecting one more disconnects the oldest. */
    public BleConfig setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public int getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public int getOperateRetryCount() {
        return operateRetryCount;
    }

    public int getOperateRetryInterval() {
        return operateRetryInterval;
    }

    public int getMaxConnectCount() {
        return maxConnectCount;
    }
}
