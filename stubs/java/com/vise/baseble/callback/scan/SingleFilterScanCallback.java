// Stand-in for the ViseBle library (com.vise.baseble.callback.scan.SingleFilterScanCallback): only the members this app calls.
package com.vise.baseble.callback.scan;

import com.vise.baseble.model.BluetoothLeDevice;

/** A scan for one device by MAC address: it ends with onScanFinish as soon as that device is seen. */
public class SingleFilterScanCallback extends ScanCallback {

    private String deviceMac;

    public SingleFilterScanCallback(IScanCallback scanCallback) {
        super(scanCallback);
    }

    public SingleFilterScanCallback setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    @Override
    protected BluetoothLeDevice onFilter(BluetoothLeDevice device) {
        return deviceMac != null && deviceMac.equalsIgnoreCase(device.getAddress()) ? device : null;
    }

    @Override
    protected void onDeviceFound(BluetoothLeDevice device) {
        super.onDeviceFound(device);
        finishScan();
    }
}
