// Stand-in for the ViseBle library (com.vise.baseble.core.DeviceMirror): only the members this app calls.
package com.vise.baseble.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.exception.TimeoutException;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GATT connection to one device. connect() opens it (with the configured timeout and
 * retries) and discovers its services; bound channels get notifications switched on by
 * registerNotify; characteristic changes go to the notify listener set for their channel.
 * Connection results come on the main thread, notifications on the Bluetooth thread.
 */
public class DeviceMirror {

    /** Client Characteristic Configuration descriptor, which switches notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final BluetoothLeDevice bluetoothLeDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGattChannel> channels = new ConcurrentHashMap<>();
    private final Map<String, IBleCallback> channelCallbacks = new ConcurrentHashMap<>();
    private final Map<String, IBleCallback> notifyListeners = new ConcurrentHashMap<>();
    private volatile BluetoothGatt bluetoothGatt;
    private IConnectCallback connectCallback;
    private volatile int state = DISCONNECTED;
    private int connectAttempts;
    /** The channel whose notification switch is being written, and how often it was tried. */
    private BluetoothGattChannel pendingNotify;
    private boolean pendingIndication;
    private int operateAttempts;

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onConnectFailed(new TimeoutException());
        }
    };

    private final Runnable operateTimeoutTask = new Runnable() {
        @Override
        public void run() {
            BluetoothGattChannel channel = pendingNotify;
            if (channel == null) {
                return;
            }
            if (operateAttempts <= config().getOperateRetryCount()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeNotifySwitch(pendingNotify, pendingIndication);
                    }
                }, config().getOperateRetryInterval());
            } else {
                pendingNotify = null;
                failChannel(channel, new TimeoutException());
            }
        }
    };

    public DeviceMirror(Context context, BluetoothLeDevice bluetoothLeDevice) {
        this.context = context;
        this.bluetoothLeDevice = bluetoothLeDevice;
    }

    private static BleConfig config() {
        return ViseBle.config();
    }

    public BluetoothLeDevice getBluetoothLeDevice() {
        return bluetoothLeDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public void connect(IConnectCallback callback) {
        connectCallback = callback;
        if (state == CONNECTED) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectCallback.onConnectSuccess(DeviceMirror.this);
                }
            });
            return;
        }
        if (state == CONNECTING) {
            return;
        }
        connectAttempts = 0;
        openGatt();
    }

    private void openGatt() {
        connectAttempts++;
        state = CONNECTING;
        closeGatt();
        handler.postDelayed(connectTimeoutTask, config().getConnectTimeout());
        BluetoothDevice device = bluetoothLeDevice.getDevice();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = device.connectGatt(context, false, gattCallback);
            }
        } catch (SecurityException e) {
            bluetoothGatt = null;
        }
        if (bluetoothGatt == null) {
            onConnectFailed(new BleException("connectGatt failed for " + bluetoothLeDevice.getAddress()));
        }
    }

    /** Main thread. Retries while the retry count allows, then reports the failure. */
    private void onConnectFailed(BleException exception) {
        if (state != CONNECTING) {
            return;
        }
        handler.removeCallbacks(connectTimeoutTask);
        closeGatt();
        if (connectAttempts <= config().getConnectRetryCount()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTING) {
                        openGatt();
                    }
                }
            }, config().getConnectRetryInterval());
            return;
        }
        state = DISCONNECTED;
        ViseBle.getInstance().removeDeviceMirror(this);
        if (connectCallback != null) {
            connectCallback.onConnectFailure(exception);
        }
    }

    /** Disconnects and frees the connection; the callback hears onDisconnect(true). */
    public void disconnect() {
        handler.removeCallbacks(connectTimeoutTask);
        handler.removeCallbacks(operateTimeoutTask);
        boolean wasOpen = state != DISCONNECTED;
        state = DISCONNECTED;
        closeGatt();
        channels.clear();
        channelCallbacks.clear();
        notifyListeners.clear();
        if (wasOpen && connectCallback != null) {
            final IConnectCallback callback = connectCallback;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDisconnect(true);
                }
            });
        }
    }

    private void closeGatt() {
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException ignored) {
            }
        }
    }

    /** Remembers callback for the channel; a notify/indicate channel gets its notifications switched on by registerNotify. */
    public void bindChannel(IBleCallback callback, BluetoothGattChannel channel) {
        channels.put(channel.getGattInfoKey(), channel);
        channelCallbacks.put(channel.getGattInfoKey(), callback);
    }

    public void unbindChannel(BluetoothGattChannel channel) {
        channels.remove(channel.getGattInfoKey());
        channelCallbacks.remove(channel.getGattInfoKey());
        notifyListeners.remove(channel.getGattInfoKey());
    }

    /**
     * Switches on notifications (or indications) for the bound notify/indicate channels. The
     * channel's callback gets onSuccess with the written switch value once the device accepted it.
     */
    public void registerNotify(boolean isIndication) {
        for (BluetoothGattChannel channel : new ArrayList<>(channels.values())) {
            PropertyType type = channel.getPropertyType();
            if (type == PropertyType.PROPERTY_NOTIFY || type == PropertyType.PROPERTY_INDICATE) {
                operateAttempts = 0;
                writeNotifySwitch(channel, isIndication);
                return; // one GATT write at a time; the callback of this one answers
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void writeNotifySwitch(BluetoothGattChannel channel, boolean isIndication) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = channel.getCharacteristic();
        if (gatt == null || characteristic == null) {
            failChannel(channel, new BleException("characteristic not available"));
            return;
        }
        operateAttempts++;
        pendingNotify = channel;
        pendingIndication = isIndication;
        try {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor == null) {
                // Nothing to write: the local switch is all the device needs.
                pendingNotify = null;
                succeedChannel(channel, isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return;
            }
            descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            handler.removeCallbacks(operateTimeoutTask);
            handler.postDelayed(operateTimeoutTask, config().getOperateTimeout());
            if (!gatt.writeDescriptor(descriptor)) {
                handler.removeCallbacks(operateTimeoutTask);
                operateTimeoutTask.run();
            }
        } catch (SecurityException e) {
            pendingNotify = null;
            failChannel(channel, new BleException("no Bluetooth permission: " + e.getMessage()));
        }
    }

    private void succeedChannel(BluetoothGattChannel channel, byte[] data) {
        IBleCallback callback = channelCallbacks.get(channel.getGattInfoKey());
        if (callback != null) {
            callback.onSuccess(data, channel, bluetoothLeDevice);
        }
    }

    private void failChannel(BluetoothGattChannel channel, BleException exception) {
        IBleCallback callback = channelCallbacks.get(channel.getGattInfoKey());
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    /** listener gets each value the device notifies on the channel with this key (getGattInfoKey). */
    public void setNotifyListener(String key, IBleCallback listener) {
        notifyListeners.put(key, listener);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return; // from a connection already closed
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && state == CONNECTING) {
                        try {
                            if (!gatt.discoverServices()) {
                                onConnectFailed(new BleException("service discovery did not start"));
                            }
                        } catch (SecurityException e) {
                            onConnectFailed(new BleException("no Bluetooth permission: " + e.getMessage()));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (state == CONNECTING) {
                            onConnectFailed(new BleException("connection failed, status " + status));
                        } else if (state == CONNECTED) {
                            state = DISCONNECTED;
                            handler.removeCallbacks(operateTimeoutTask);
                            closeGatt();
                            ViseBle.getInstance().removeDeviceMirror(DeviceMirror.this);
                            if (connectCallback != null) {
                                connectCallback.onDisconnect(false);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt || state != CONNECTING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        onConnectFailed(new BleException("service discovery failed, status " + status));
                        return;
                    }
                    handler.removeCallbacks(connectTimeoutTask);
                    state = CONNECTED;
                    if (connectCallback != null) {
                        connectCallback.onConnectSuccess(DeviceMirror.this);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            final BluetoothGattChannel channel = pendingNotify;
            if (channel == null || !CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pendingNotify != channel) {
                        return;
                    }
                    handler.removeCallbacks(operateTimeoutTask);
                    pendingNotify = null;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        succeedChannel(channel, descriptor.getValue());
                    } else {
                        failChannel(channel, new BleException("descriptor write failed, status " + status));
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            for (Map.Entry<String, IBleCallback> entry : notifyListeners.entrySet()) {
                BluetoothGattChannel channel = channels.get(entry.getKey());
                if (channel != null && characteristic.getUuid().equals(channel.getCharacteristicUUID())
                        && characteristic.getService().getUuid().equals(channel.getServiceUUID())) {
                    entry.getValue().onSuccess(value, channel, bluetoothLeDevice);
                }
            }
        }
    };
}
