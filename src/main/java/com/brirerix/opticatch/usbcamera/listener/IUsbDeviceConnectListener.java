/*
 * Callbacks for USB device attach, connect, disconnect, detach and cancel events; UsbDevice and
 * UsbControlBlock are type parameters that implementers bind to concrete types.
 */
package com.brirerix.opticatch.usbcamera.listener;

public interface IUsbDeviceConnectListener<UsbDevice,UsbControlBlock> {


    void onAttach(UsbDevice device);


    void onConnect(UsbDevice device,UsbControlBlock ctrlBlock,boolean createNew,boolean connectSuccess);



    void onDisconnect(UsbDevice device,UsbControlBlock ctrlBlock,boolean needReconnect);


    void onDettach(UsbDevice device);


    void onCancel(UsbDevice device);
}
