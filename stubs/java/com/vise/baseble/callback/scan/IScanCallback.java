// Stand-in for the ViseBle library (com.vise.baseble.callback.scan.IScanCallback): only the members this app calls.
package com.vise.baseble.callback.scan;

import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

public interface IScanCallback {

    /** A device was seen (main thread). */
    void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    /** The scan ended with the devices it found (main thread). */
    void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore);

    /** The scan time ran out with nothing found (main thread). */
    void onScanTimeout();
}
