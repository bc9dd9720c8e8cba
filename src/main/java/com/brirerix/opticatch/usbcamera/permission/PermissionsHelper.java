/*
 * The entry point for an Activity. init wraps the activity; the two request methods find or attach
 * a hidden permission fragment under a fixed tag and forward to it; checkPermission reports
 * whether every listed permission is already granted. A FragmentActivity host gets the support
 * PermissionFragmentV4, and any other activity gets the platform PermissionFragment. The two tags
 * give combined and per-permission requests separate fragment instances, each with its own wrap
 * and callback maps.
 */
package com.brirerix.opticatch.usbcamera.permission;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.brirerix.opticatch.usbcamera.permission.listener.IPermissionListenerWrap;

public class PermissionsHelper {
    private final Activity mActivity;
    /**
     * Each tag names one fragment per request style in an activity, reused by later requests of
     * that style.
     */
    private static final String TAG_PERMISSION="TAG_PERMISSION";
    private static final String TAG_EACH_PERMISSION = "TAG_EACH_PERMISSION";

    private PermissionsHelper(Activity activity){
        this.mActivity=activity;
    }

    public static PermissionsHelper init(Activity activity){
        return new PermissionsHelper(activity);
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestEachPermissions(String[] permissions
            , final IPermissionListenerWrap.IEachPermissionListener listener){
        // A fragment is found or attached on each call, so repeated requests from one activity
        // share one fragment.
        getEachPermissionFragment(mActivity).requestEachPermissions(permissions,listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, final IPermissionListenerWrap.IPermissionListener listener){
        getPermissionFragment(mActivity).requestPermissions(permissions,listener);
    }
    /**
     * 检测权限
     * @param permissions
     * @return
     */
    public boolean checkPermission(@NonNull String[] permissions){
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        // Returns false at the first permission not granted; an empty array returns true.
        for(String permission : permissions){
            boolean granted=ContextCompat.checkSelfPermission(mActivity,permission)== PackageManager.PERMISSION_GRANTED;
            if(!granted){
                return false;
            }
        }
        return true;
    }




    /**
     * 获取PermissionFragment实体
     * @param activity
     * @return
     */
    private IPermissionFragment getEachPermissionFragment(Activity activity) {

        return findAndAddPermissionFragment(activity,TAG_EACH_PERMISSION);
    }


    private IPermissionFragment getPermissionFragment(Activity activity) {

        return findAndAddPermissionFragment(activity,TAG_PERMISSION);
    }

    /**
     * 找到并添加PermissionFragment到当前activity
     * @param activity
     * @param tagName
     * @return
     */
    private IPermissionFragment findAndAddPermissionFragment(Activity activity ,String tagName) {
        /* 兼容 v4 版本 */
        if(activity instanceof FragmentActivity){
            FragmentManager fragmentManager=((FragmentActivity) activity).getSupportFragmentManager();
            // The cast assumes that any fragment under this tag is a PermissionFragmentV4.
            PermissionFragmentV4 permissionFragmentV4= (PermissionFragmentV4) fragmentManager.findFragmentByTag(tagName);
            if(permissionFragmentV4==null){
                permissionFragmentV4=PermissionFragmentV4.newInstance();
                // commitNow attaches the fragment synchronously, so the requestPermissions call
                // that follows runs on an attached fragment.
                fragmentManager.beginTransaction().add(permissionFragmentV4,tagName).commitNow();
            }
            return permissionFragmentV4;
        }else{
            android.app.FragmentManager fragmentManager=activity.getFragmentManager();
            // The cast assumes that any fragment under this tag is a PermissionFragment.
            PermissionFragment permissionFragment= (PermissionFragment) fragmentManager.findFragmentByTag(tagName);
            if(permissionFragment==null){
                permissionFragment=PermissionFragment.newInstance();
                FragmentTransaction transaction=fragmentManager.beginTransaction().add(permissionFragment,tagName);
                // Platform commitNow exists only from API 24; earlier versions commit and then
                // executePendingTransactions to attach the fragment just as immediately.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    transaction.commitNow();
                }else{
                    transaction.commit();
                    fragmentManager.executePendingTransactions();
                }

            }
            return permissionFragment;
        }


    }


}
