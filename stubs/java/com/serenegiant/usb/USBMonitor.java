// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Watches USB devices through UsbManager: attach/detach broadcasts while registered, the USB
 * permission request, and one UsbControlBlock (an open UsbDeviceConnection) per connected device.
 * Listener calls run on the monitor's own thread.
 */
public final class USBMonitor implements IDeviceMonitor<DeviceFilter, UsbDevice> {
    private static final String TAG = "USBMonitor";
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION.";

    /**
     * Device events. D is the device type, C the control block type.
     */
    public interface OnDeviceConnectListener<D, C> {
        void onAttach(D device);

        void onDettach(D device);

        /**
         * createNew is true when the control block was opened by this call.
         */
        void onConnect(D device, C ctrlBlock, boolean createNew);

        void onDisconnect(D device, C ctrlBlock);

        void onCancel(D device);
    }

    /**
     * An open connection to one USB device; close releases it.
     */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public synchronized UsbDeviceConnection getConnection() {
            return mConnection;
        }

        public synchronized boolean isClosed() {
            return mConnection == null;
        }

        public synchronized void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener<UsbDevice, UsbControlBlock> mListener;
    private final String mPermissionAction;
    private final List<DeviceFilter> mFilters = new ArrayList<>();
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private final HandlerThread mThread;
    private final Handler mAsyncHandler;
    private PendingIntent mPermissionIntent;
    private volatile boolean mDestroyed;

    @SuppressWarnings("unchecked")
    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
        mPermissionAction = ACTION_USB_PERMISSION + mContext.getPackageName();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mDestroyed) {
                return;
            }
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            String action = intent.getAction();
            if (mPermissionAction.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    processCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                processAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                processDettach(device);
            }
        }
    };

    /**
     * Starts listening for attach, detach and permission broadcasts, and reports every device
     * that is already attached and passes the filters through onAttach.
     */
    public synchronized void register() throws IllegalStateException {
        checkDestroyed();
        if (mPermissionIntent != null) {
            return;
        }
        Intent intent = new Intent(mPermissionAction).setPackage(mContext.getPackageName());
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        IntentFilter filter = new IntentFilter(mPermissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        for (UsbDevice device : getDeviceList()) {
            processAttach(device);
        }
    }

    public synchronized void unregister() throws IllegalStateException {
        if (mPermissionIntent != null) {
            try {
                mContext.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unregister", e);
            }
            mPermissionIntent = null;
        }
    }

    public synchronized boolean isRegistered() {
        return mPermissionIntent != null;
    }

    private void checkDestroyed() throws IllegalStateException {
        if (mDestroyed) {
            throw new IllegalStateException("already destroyed");
        }
    }

    /**
     * Connects right away when permission is already held, otherwise asks the user through
     * UsbManager (the answer arrives as a broadcast while registered). Returns true when the
     * request could not be made; onCancel has then been reported.
     */
    @Override
    public synchronized boolean requestPermission(UsbDevice device) {
        if (mDestroyed || device == null) {
            return true;
        }
        try {
            if (mUsbManager.hasPermission(device)) {
                processConnect(device);
            } else {
                if (mPermissionIntent == null) {
                    throw new IllegalStateException("not registered");
                }
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
            return false;
        } catch (RuntimeException e) {
            Log.w(TAG, "requestPermission", e);
            processCancel(device);
            return true;
        }
    }

    @Override
    public synchronized void addDeviceFilter(DeviceFilter filter) throws IllegalStateException {
        checkDestroyed();
        mFilters.add(filter);
    }

    @Override
    public synchronized void addDeviceFilter(List<DeviceFilter> filters) throws IllegalStateException {
        checkDestroyed();
        mFilters.addAll(filters);
    }

    @Override
    public synchronized void setDeviceFilter(DeviceFilter filter) throws IllegalStateException {
        setDeviceFilter(Collections.singletonList(filter));
    }

    @Override
    public synchronized void setDeviceFilter(List<DeviceFilter> filters) throws IllegalStateException {
        checkDestroyed();
        mFilters.clear();
        mFilters.addAll(filters);
    }

    @Override
    public synchronized void removeDeviceFilter(DeviceFilter filter) throws IllegalStateException {
        checkDestroyed();
        mFilters.remove(filter);
    }

    @Override
    public synchronized void removeDeviceFilter(List<DeviceFilter> filters) throws IllegalStateException {
        checkDestroyed();
        mFilters.removeAll(filters);
    }

    /**
     * Unregisters, closes every control block (reporting onDisconnect) and stops the thread.
     */
    @Override
    public void destroy() {
        unregister();
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        List<UsbControlBlock> blocks;
        synchronized (mCtrlBlocks) {
            blocks = new ArrayList<>(mCtrlBlocks.values());
            mCtrlBlocks.clear();
        }
        for (UsbControlBlock block : blocks) {
            block.close();
            if (mListener != null) {
                mListener.onDisconnect(block.getDevice(), block);
            }
        }
        mThread.quitSafely();
    }

    /**
     * Number of attached devices passing the filters set on this monitor.
     */
    @Override
    public int getDeviceCount() throws IllegalStateException {
        return getDeviceList().size();
    }

    @Override
    public synchronized List<UsbDevice> getDeviceList() throws IllegalStateException {
        return getDeviceList(new ArrayList<>(mFilters));
    }

    /**
     * Attached devices matching at least one of the filters; all attached devices when the list
     * is null or empty.
     */
    @Override
    public List<UsbDevice> getDeviceList(List<DeviceFilter> filters) throws IllegalStateException {
        checkDestroyed();
        List<UsbDevice> result = new ArrayList<>();
        Map<String, UsbDevice> devices = mUsbManager != null ? mUsbManager.getDeviceList() : null;
        if (devices == null) {
            return result;
        }
        for (UsbDevice device : devices.values()) {
            if (filters == null || filters.isEmpty()) {
                result.add(device);
                continue;
            }
            for (DeviceFilter filter : filters) {
                if (filter != null && filter.matches(device)) {
                    result.add(device);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<UsbDevice> getDeviceList(DeviceFilter filter) throws IllegalStateException {
        return getDeviceList(filter != null ? Collections.singletonList(filter) : null);
    }

    @Override
    public Iterator<UsbDevice> getDevices() {
        return getDeviceList().iterator();
    }

    @Override
    public boolean hasPermission(UsbDevice device) throws IllegalStateException {
        checkDestroyed();
        return device != null && mUsbManager.hasPermission(device);
    }

    private boolean passesFilters(UsbDevice device) {
        synchronized (this) {
            if (mFilters.isEmpty()) {
                return true;
            }
            for (DeviceFilter filter : mFilters) {
                if (filter.matches(device)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void processAttach(final UsbDevice device) {
        if (mListener == null || !passesFilters(device)) {
            return;
        }
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAttach(device);
            }
        });
    }

    private void processDettach(final UsbDevice device) {
        final UsbControlBlock block;
        synchronized (mCtrlBlocks) {
            block = mCtrlBlocks.remove(device.getDeviceName());
        }
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if (block != null) {
                    block.close();
                    if (mListener != null) {
                        mListener.onDisconnect(device, block);
                    }
                }
                if (mListener != null) {
                    mListener.onDettach(device);
                }
            }
        });
    }

    /**
     * Opens the device (once; later calls reuse the block) and reports onConnect, or onCancel when
     * UsbManager cannot open it.
     */
    private void processConnect(final UsbDevice device) {
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                UsbControlBlock block;
                boolean createNew = false;
                synchronized (mCtrlBlocks) {
                    block = mCtrlBlocks.get(device.getDeviceName());
                    if (block == null) {
                        UsbDeviceConnection connection = mUsbManager.openDevice(device);
                        if (connection != null) {
                            block = new UsbControlBlock(device, connection);
                            mCtrlBlocks.put(device.getDeviceName(), block);
                            createNew = true;
                        }
                    }
                }
                if (mListener == null) {
                    return;
                }
                if (block != null) {
                    mListener.onConnect(device, block, createNew);
                } else {
                    Log.w(TAG, "cannot open " + device.getDeviceName());
                    mListener.onCancel(device);
                }
            }
        });
    }

    private void processCancel(final UsbDevice device) {
        if (mListener == null) {
            return;
        }
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onCancel(device);
            }
        });
    }
}
