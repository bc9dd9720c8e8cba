// Stand-in for the ViseBle library (com.vise.baseble.ViseBle): only the members this app calls.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Entry point: scanning and the connections it holds (one DeviceMirror per device address). */
public class ViseBle {

    private static ViseBle instance;

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private final Map<String, DeviceMirror> deviceMirrors = new LinkedHashMap<>();

    private ViseBle() {
    }

    public static synchronized ViseBle getInstance() {
        if (instance == null) {
            instance = new ViseBle();
        }
        return instance;
    }

    public static BleConfig config() {
        return BleConfig.getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /** null before init or on a device without Bluetooth. */
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void startScan(ScanCallback scanCallback) {
        // A null callback is silently ignored in this stub, whereas ViseBle throws
        // IllegalArgumentException for it.
        if (scanCallback != null) {
            scanCallback.scan();
        }
    }

    public synchronized void connect(BluetoothLeDevice device, IConnectCallback connectCallback) {
        if (device == null || connectCallback == null || context == null) {
            return;
        }
        DeviceMirror mirror = deviceMirrors.get(device.getAddress());
        if (mirror == null) {
            mirror = new DeviceMirror(context, device);
            deviceMirrors.put(device.getAddress(), mirror);
            // Over the limit, the oldest connection goes.
            Iterator<DeviceMirror> oldest = deviceMirrors.values().iterator();
            while (deviceMirrors.size() > Math.max(1, config().getMaxConnectCount())) {
                DeviceMirror dropped = oldest.next();
                oldest.remove();
                dropped.disconnect();
            }
        }
        mirror.connect(connectCallback);
    }

    public synchronized void disconnect(BluetoothLeDevice device) {
        if (device == null) {
            return;
        }
        DeviceMirror mirror = deviceMirrors.remove(device.getAddress());
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    public synchronized boolean isConnect(BluetoothLeDevice device) {
        if (device == null) {
            return false;
        }
        DeviceMirror mirror = deviceMirrors.get(device.getAddress());
        return mirror != null && mirror.isConnected();
    }

    /** Called by a mirror whose connection failed or dropped. */
    public synchronized void removeDeviceMirror(DeviceMirror mirror) {
        String address = mirror.getBluetoothLeDevice().getAddress();
        if (deviceMirrors.get(address) == mirror) {
            deviceMirrors.remove(address);
        }
    }
}
