/*
 * Watches USB attach and detach broadcasts and tells one CameraConnectListener whether a device
 * from a recognised vendor is present. startListening stores the context and registers the inner
 * receiver. stopListening unregisters it through that stored context, so it must come after
 * startListening. On each broadcast the receiver rescans every connected device through
 * hasVendorDevice instead of looking only at the device named in the intent.
 */
package com.brirerix.optimotion.tv.index.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.brirerix.optimotion.tv.index.bean.UsbVenderID;

import java.util.HashMap;

public class UsbBroadcastReceiver {

    private static final String attachedAction = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    private static final String detachedAction = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    private Context context;

    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The scan reflects the state after the event. An attach reports true only when a
            // known device is now present, and a detach reports false only when none remains. A
            // detach while another known device is still plugged in reports nothing.
            boolean isHaveCamera = hasVendorDevice(context);

            if (action.equals(attachedAction)&&isHaveCamera){
                if (cameraConnectListener!=null)
                    cameraConnectListener.onConnectChanged(true);
            }else if (action.equals(detachedAction)&&!isHaveCamera){
                if (cameraConnectListener!=null)
                    cameraConnectListener.onConnectChanged(false);
            }
        }
    };

    private CameraConnectListener cameraConnectListener;

    public void startListening(Context context){
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(detachedAction);
        filter.addAction(attachedAction);

        context.registerReceiver(usbReceiver, filter);

    }

    public void stopListening(){
        context.unregisterReceiver(usbReceiver);
    }

    public void setCameraConnectListener(CameraConnectListener cameraConnectListener){
        this.cameraConnectListener = cameraConnectListener;
    }


    // 是否连接了已知厂商的USB设备（摄像头）
    private boolean hasVendorDevice(Context context) {
        boolean flg = false;
        UsbManager mUsbManager = (UsbManager) context.getSystemService(
                Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceMap = mUsbManager.getDeviceList();
        // The scan stops at the first device whose vendor id maps to a non-empty name. An empty
        // device list returns false.
        for (UsbDevice usbDevice : deviceMap.values()) {
            String vendorName = UsbVenderID.vendorName(
                    usbDevice.getVendorId());
            if(!TextUtils.isEmpty(vendorName)){
                flg = true;
                break;
            }

        }
        return flg;
    }

    public interface CameraConnectListener{
        void onConnectChanged(boolean isConnect);
    }
}
