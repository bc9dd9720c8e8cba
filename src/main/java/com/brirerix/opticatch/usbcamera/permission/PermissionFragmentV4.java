/*
 * The support-library counterpart of PermissionFragment, used when the host is a FragmentActivity.
 * It forwards requests and the system's results to its own PermissionFragmentWrap, which keys
 * listeners by request code and resolves them when results arrive. Because the instance is
 * retained, pending callbacks survive configuration changes.
 */
package com.brirerix.opticatch.usbcamera.permission;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;

import com.brirerix.opticatch.usbcamera.permission.listener.IPermissionListenerWrap;

public class PermissionFragmentV4 extends Fragment implements IPermissionFragment {

    private final PermissionFragmentWrap mFragmentWrap=new PermissionFragmentWrap();

    public static PermissionFragmentV4 newInstance() {

        return new PermissionFragmentV4();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mFragmentWrap and its stored listeners alive across
        // rotation, so a result arriving after recreation still finds its listener.
        setRetainInstance(true);
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull String[] permissions, IPermissionListenerWrap.IPermissionListener listener) {
        mFragmentWrap.requestPermissions(this,permissions,listener);
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void requestEachPermissions(@NonNull String[] permissions, IPermissionListenerWrap.IEachPermissionListener listener) {
        mFragmentWrap.requestEachPermissions(this,permissions,listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The wrap checks both of its listener maps with this request code, so only the map that
        // issued the request does anything.
        mFragmentWrap.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
