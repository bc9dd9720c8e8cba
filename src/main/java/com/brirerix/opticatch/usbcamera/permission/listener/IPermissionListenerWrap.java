package com.brirerix.opticatch.usbcamera.permission.listener;

import com.brirerix.opticatch.usbcamera.permission.bean.Permission;

/**
 * Callbacks of the permission helpers.
 */
public interface IPermissionListenerWrap {

    /**
     * Whole-request result: true only when every requested permission was granted.
     */
    interface IPermissionListener {
        void onAccepted(boolean isGranted);
    }

    /**
     * Called once per requested permission, in the order of the results.
     */
    interface IEachPermissionListener {
        void onAccepted(Permission permission);
    }
}
