// Stand-in for the ViseBle library (com.vise.baseble.callback.scan.ScanCallback): only the members this app calls.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

/**
 * One LE scan, started by ViseBle.startScan. Sightings go to the IScanCallback on the main
 * thread; after the configured scan timeout (none when <= 0) the scan stops and reports
 * onScanFinish with what it found, or onScanTimeout when it found nothing.
 */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {

    /** Read at every delivery, so replacing it redirects the results. */
    private IScanCallback scanCallback;
    private final BluetoothLeDeviceStore deviceStore = new BluetoothLeDeviceStore();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean scanning;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (deviceStore.getDeviceList().isEmpty()) {
                scanCallback.onScanTimeout();
            } else {
                scanCallback.onScanFinish(deviceStore);
            }
        }
    };

    public ScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public ScanCallback scan() {
        BluetoothAdapter adapter = ViseBle.getInstance().getBluetoothAdapter();
        if (scanning) {
            return this;
        }
        if (adapter == null) {
            // No Bluetooth (or ViseBle not initialised): nothing can be found.
            scanCallback.onScanTimeout();
            return this;
        }
        scanning = true;
        deviceStore.clear();
        int timeout = ViseBle.config().getScanTimeout();
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
        if (!adapter.startLeScan(this)) {
            scanning = false;
            handler.removeCallbacks(timeoutTask);
            scanCallback.onScanTimeout();
        }
        return this;
    }

    public ScanCallback stopScan() {
        handler.removeCallbacks(timeoutTask);
        if (scanning) {
            scanning = false;
            BluetoothAdapter adapter = ViseBle.getInstance().getBluetoothAdapter();
            if (adapter != null) {
                adapter.stopLeScan(this);
            }
        }
        return this;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        final BluetoothLeDevice found = onFilter(new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis()));
        if (found == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    onDeviceFound(found);
                }
            }
        });
    }

    /** Returns the device to keep, or null to drop the sighting. Keeps every device. */
    protected BluetoothLeDevice onFilter(BluetoothLeDevice device) {
        return device;
    }

    /** Main thread, while scanning. */
    protected void onDeviceFound(BluetoothLeDevice device) {
        deviceStore.addDevice(device);
        scanCallback.onDeviceFound(device);
    }

    /** Stops the scan and reports what it found. */
    protected void finishScan() {
        stopScan();
        scanCallback.onScanFinish(deviceStore);
    }
}
