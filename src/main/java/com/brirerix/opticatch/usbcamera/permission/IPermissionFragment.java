/*
 * The contract both permission fragments implement: one method reports a single combined result
 * for all permissions, the other reports each permission separately, and both need API 23 (M).
 */
package com.brirerix.opticatch.usbcamera.permission;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.brirerix.opticatch.usbcamera.permission.listener.IPermissionListenerWrap;

public interface IPermissionFragment {
    @RequiresApi(api = Build.VERSION_CODES.M)
    void requestEachPermissions(@NonNull String[]permissions,IPermissionListenerWrap.IEachPermissionListener listener);
    @RequiresApi(api = Build.VERSION_CODES.M)
    void requestPermissions(@NonNull String[]permissions,IPermissionListenerWrap.IPermissionListener listener);
}
