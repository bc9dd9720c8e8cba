/*
 * Pairs a scanned BluetoothLeDevice with a connected flag that BandAdapter reads to pick the
 * status text; the flag starts as false.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

import com.vise.baseble.model.BluetoothLeDevice;

public class BandWrap {
    public BluetoothLeDevice mLeDevice;
    public boolean isConnected;

    public BandWrap(BluetoothLeDevice btDevice) {
        mLeDevice = btDevice;
    }

    public BluetoothLeDevice getBLeDevice() {
        return mLeDevice;
    }
}
