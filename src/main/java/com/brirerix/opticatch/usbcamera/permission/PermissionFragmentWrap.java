/*
 * Keeps pending permission listeners keyed by random request codes and dispatches the system's
 * results back to them, for platform and support fragments alike, both passed as Object. A request
 * draws a code not already used in its map (within ten tries), stores the listener, then calls
 * requestPermissions on the fragment. onRequestPermissionsResult tries both maps with the returned
 * code; each map holding it fires its listener once and drops the entry. The combined path reports
 * one boolean, while the per-permission path reports one Permission for each result, adding a
 * rationale flag for denials.
 */
package com.brirerix.opticatch.usbcamera.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.brirerix.opticatch.usbcamera.permission.bean.Permission;
import com.brirerix.opticatch.usbcamera.permission.listener.IPermissionListenerWrap;

import java.util.Random;

public class PermissionFragmentWrap {
    /**
     * 存储授予权限回调的集合
     */
    private SparseArray<IPermissionListenerWrap.IPermissionListener> mCallbacks=new SparseArray<>();

    /**
     * 存储按序授予权限回调的集合
     */
    private SparseArray<IPermissionListenerWrap.IEachPermissionListener> mEachCallbacks=new SparseArray<>();

    /**
     * 生成权限请求码
     */
    private Random mCodeGenerator=new Random();

    /**
     * 请求权限
     * @param object
     * @param permissions
     * @param listener
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(Object object,@NonNull String[] permissions,
                                   IPermissionListenerWrap.IPermissionListener listener) {
        /*获取权限码*/
        int requestCode=makeRequestCode(mCallbacks);
        /*添加进集合*/
        mCallbacks.put(requestCode, listener);
        //这里判断是哪个对象请求权限
        if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestCode);
        } else {
            ((android.app.Fragment) object).requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 按顺序请求权限
     * @param object
     * @param permissions
     * @param listener
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestEachPermissions(Object object, @NonNull String[] permissions,
                                   IPermissionListenerWrap.IEachPermissionListener listener) {
        /*获取权限码*/
        int requestCode=makeRequestCode(mEachCallbacks);
        /*添加进集合*/
        mEachCallbacks.put(requestCode, listener);
        // Any object that is not a support Fragment is cast to android.app.Fragment, so passing
        // anything else throws ClassCastException.
        if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permissions, requestCode);
        } else {
            ((android.app.Fragment) object).requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 获取权限请求回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Object object,int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        /*处理权限请求*/
        handlePermissionCallback(object,requestCode, grantResults);
        /*按序处理权限请求*/
        handleEachPermissionCallback(object,requestCode, permissions, grantResults);
    }

    /**
     * 处理权限请求
     * @param requestCode
     * @param grantResults
     */
    private void handlePermissionCallback(Object object,int requestCode, @NonNull int[] grantResults) {
        // A code missing from this map, for example one issued by requestEachPermissions, ends
        // handling here.
        IPermissionListenerWrap.IPermissionListener listener = mCallbacks.get(requestCode);
        if(listener==null){
            return;
        }
        // Removing the entry before notifying ensures each listener fires at most once per
        // request.
        mCallbacks.remove(requestCode);
        // 没有返回结果时视为未授权
        boolean granted=grantResults.length>0;
        //返回结果为：PackageManager.PERMISSION_GRANTED 时代表已授权。
        //            PackageManager.PERMISSION_DENIED 时代表拒绝授权。
        for(int grantResult : grantResults){
            // A single non-granted entry fails the whole request: results {GRANTED, DENIED} report
            // false, and so does an empty result array, because of the length check above.
            if(grantResult != PackageManager.PERMISSION_GRANTED){
                granted=false;
                break;
            }
        }

        if(granted){
            listener.onAccepted(true);
        }else{
            listener.onAccepted(false);
        }
    }

    /**
     * 处理按序申请权限请求
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    private void handleEachPermissionCallback(Object object,int requestCode, @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        // Codes that requestPermissions issued are absent here, so only per-permission requests
        // continue.
        IPermissionListenerWrap.IEachPermissionListener listener=mEachCallbacks.get(requestCode);
        if(listener==null){
            return;
        }
        mEachCallbacks.remove(requestCode);
        // The activity is looked up only for denied entries, since the rationale check is needed
        // only for them.
        Activity activity=null;
        int permissionSize=grantResults.length;
        // The loop walks grantResults and reads permissions at the same index, so each result is
        // paired with the permission at its position.
        for(int i=0;i<permissionSize;i++){
            int grantResult=grantResults[i];
            String permission=permissions[i];
            /*授予权限*/
            if(grantResult== PackageManager.PERMISSION_GRANTED){
                listener.onAccepted(new Permission(permission,true));
            }else{
                if(object instanceof Fragment){
                    activity=((Fragment) object).getActivity();
                }else{
                    activity=((android.app.Fragment) object).getActivity();
                }
                // The rationale flag comes from the host activity and is reported together with
                // the denial in the Permission passed to the listener.
                boolean shouldShowRequestRationale= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                listener.onAccepted(new Permission(permission,false,shouldShowRequestRationale));
            }
        }
    }

    /**
     * 获取权限码
     * @param callbacks
     * @return
     */
    private int makeRequestCode(SparseArray callbacks){
        int requestCode;
        int tryCount=0;
        // The loop redraws while the code is already a key in the given map, but stops after ten
        // draws, returning the last code even if it is still in use.
        do{/* nextInt 获取权限码*/
            // nextInt(0xFFFF) yields 0 to 65534, so every code fits in 16 bits.
            requestCode=mCodeGenerator.nextInt(0xFFFF);
            tryCount++;
        }while(tryCount<10 && callbacks.indexOfKey(requestCode)>=0);
        return requestCode;
    }
}
