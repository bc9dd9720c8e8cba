/*
 * Reads this app's version code and name from the package manager and describes the device with
 * ANDROID_ID and Build fields. When the package info cannot be found, the version readers fall
 * back to 0 and "".
 */
package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brirerix.optimotion.tv.base.constant.AppConstants;

/**
 * Version of this app and identity of the device.
 */
public final class AppUtils {

    private AppUtils() {}

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Returns null instead of throwing when the package is not found, so both version readers can
     * supply their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's ANDROID_ID, or the build serial when there is none. */
    public static String getDeviceCode() {
        String id = null;
        // Without an app context the secure setting is not read, and the build serial is used.
        if (AppConstants.appContext != null) {
            id = Settings.Secure.getString(AppConstants.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A null or empty ANDROID_ID falls back to Build.SERIAL.
        return TextUtils.isEmpty(id) ? Build.SERIAL : id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /** Maker and model for display, e.g. "SHARP 4T-C50". */
    public static String getDeviceModel() {
        // Joins the maker and the model with one space, while getModel and getBrand return the raw
        // fields.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
