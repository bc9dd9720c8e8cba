// Stand-in for the ViseBle library (com.vise.baseble.model.BluetoothLeDevice): only the members this app calls.
package com.vise.baseble.model;

import android.bluetooth.BluetoothDevice;

/** A device seen in a scan: the platform device with the signal strength and advertisement of that sighting. */
public class BluetoothLeDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The advertised name, or null when unknown or not readable (missing BLUETOOTH_CONNECT permission). */
    public String getName() {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{" + getAddress() + ", rssi=" + rssi + "}";
    }
}
