/*
 * Callbacks for camera authorization events; UsbDevice here is a type parameter, not a fixed
 * class, so each implementer chooses the device type.
 */
package com.brirerix.opticatch.usbcamera.listener;

import com.serenegiant.usb.CameraDialog;

public interface IUVCCameraAuthListener<UsbDevice> {


    void onCameraAuthGranted(UsbDevice cameraDevice);


    void onCameraDialogNeedShow(CameraDialog.CameraDialogParent parent);


    void onCameraNotFound();


    void onCameraSelected(UsbDevice device);
}
