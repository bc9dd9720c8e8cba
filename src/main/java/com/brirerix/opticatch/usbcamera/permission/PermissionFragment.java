/*
 * A headless platform Fragment that issues runtime permission requests and receives their results,
 * delegating both to a PermissionFragmentWrap it owns. A request goes to the wrap, which stores
 * the listener under a request code and asks the system through this fragment. The system answers
 * in onRequestPermissionsResult, which hands the result to the same wrap so that it finds the
 * stored listener. Retaining the instance keeps the fragment, and so the wrap's pending listeners,
 * across configuration changes.
 */
package com.brirerix.opticatch.usbcamera.permission;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.brirerix.opticatch.usbcamera.permission.listener.IPermissionListenerWrap;

public class PermissionFragment extends Fragment implements IPermissionFragment {

    /**
     * There is one wrap per fragment, so pending listeners live exactly as long as this instance.
     */
    private final PermissionFragmentWrap mFragmentWrap=new PermissionFragmentWrap();

    public static PermissionFragment newInstance(){
        return new PermissionFragment();
    }

    /**
     * 创建时保留实例
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * 请求权限
     * @param permissions
     * @param listener
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestPermissions(@NonNull String[] permissions, IPermissionListenerWrap.IPermissionListener listener) {
        mFragmentWrap.requestPermissions(this,permissions,listener);
    }

    /**
     * 按序请求权限
     * @param permissions
     * @param listener
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestEachPermissions(@NonNull String[] permissions, IPermissionListenerWrap.IEachPermissionListener listener) {
        mFragmentWrap.requestEachPermissions(this,permissions,listener);
    }

    /**
     * 权限申请回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this lets the wrap call getActivity when it checks the rationale flag for denied
        // permissions.
        mFragmentWrap.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }
}
