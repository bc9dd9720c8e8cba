// Stand-in for the unpublished AppUpdate library (com.azhon.appupdate): only the members this app calls.
package com.azhon.appupdate.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands an APK to the system installer. */
public final class ApkUtil {
    private ApkUtil() {
    }

    /**
     * Opens the installer for apk. From Android N the file goes through the FileProvider of
     * authorities (declared in the manifest); without one it falls back to a file:// URI.
     */
    public static void installApk(Context context, String authorities, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && authorities != null) {
            try {
                uri = FileProvider.getUriForFile(context, authorities, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(apk);
            }
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
