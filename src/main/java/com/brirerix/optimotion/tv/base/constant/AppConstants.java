package com.brirerix.optimotion.tv.base.constant;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Process-wide values set once by MyApplication.onCreate.
 */
public final class AppConstants {

    /** The application context, for code that has no context of its own. */
    public static Context appContext;

    /** Directory for the app's own files, ending with a separator. */
    public static String BASE_DIR = "";

    /** When true, CustomWebView loads pages without its cache. */
    public static boolean disableWebCache;

    private AppConstants() {}

    public static void init(Application application, boolean disableWebCache) {
        appContext = application.getApplicationContext();
        BASE_DIR = application.getFilesDir().getAbsolutePath() + File.separator;
        AppConstants.disableWebCache = disableWebCache;
    }
}
