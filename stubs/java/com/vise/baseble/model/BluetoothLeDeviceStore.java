// Stand-in for the ViseBle library (com.vise.baseble.model.BluetoothLeDeviceStore): only the members this app calls.
package com.vise.baseble.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The devices found by one scan, one entry per address (the latest sighting), in order of discovery. */
public class BluetoothLeDeviceStore {

    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        if (device != null && device.getAddress() != null) {
            devices.put(device.getAddress(), device);
        }
    }

    public synchronized void clear() {
        devices.clear();
    }

    public synchronized List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }
}
