// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooser listing the devices of the parent's monitor. Picking one reports
 * onDialogResult(false, device) and asks the monitor for that device's permission (which
 * connects it); backing out reports onDialogResult(true, null).
 */
public class CameraDialog {

    /**
     * Host of the chooser: supplies the monitor and receives the choice.
     */
    public interface CameraDialogParent<T> {
        IDeviceMonitor getDeviceMonitor();

        void onDialogResult(boolean canceled, T device);
    }

    private CameraDialog() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AlertDialog showDialog(Activity parent, final CameraDialogParent dialogParent, int styleRes) {
        final List<Object> devices = new ArrayList<>();
        final IDeviceMonitor monitor = dialogParent.getDeviceMonitor();
        if (monitor != null) {
            try {
                List list = monitor.getDeviceList();
                if (list != null) {
                    devices.addAll(list);
                }
            } catch (IllegalStateException ignored) {
                // monitor already destroyed: nothing to list
            }
        }
        String[] labels = new String[devices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(devices.get(i));
        }
        final boolean[] answered = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(parent, styleRes)
                .setTitle("Select camera")
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            dialogParent.onDialogResult(true, null);
                        }
                    }
                });
        if (labels.length > 0) {
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answered[0] = true;
                    dialogParent.onDialogResult(false, devices.get(which));
                    monitor.requestPermission(devices.get(which));
                }
            });
        } else {
            builder.setMessage("No camera found");
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static String label(Object device) {
        if (device instanceof UsbDevice) {
            UsbDevice usb = (UsbDevice) device;
            String name = usb.getProductName();
            return String.format("%s (%04x:%04x)", name != null ? name : usb.getDeviceName(),
                    usb.getVendorId(), usb.getProductId());
        }
        return String.valueOf(device);
    }
}
