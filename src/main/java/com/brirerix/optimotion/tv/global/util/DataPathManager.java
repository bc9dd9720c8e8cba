/*
 * Picks a directory for app data: the external cache directory, or the internal cache directory
 * when external storage is unavailable and null comes back.
 */
package com.brirerix.optimotion.tv.global.util;

import android.content.Context;

import java.io.File;

public class DataPathManager {
    private DataPathManager() {}

    public static File getDataDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        return dir;
    }
}
