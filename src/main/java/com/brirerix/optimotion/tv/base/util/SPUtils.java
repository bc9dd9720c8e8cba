/*
 * Caches one wrapper per preferences file name, each opened in private mode on the app context.
 * getInstance maps blank names to the default file and rebuilds a cached wrapper when the app
 * context has changed. Reads return the given defaults. String writes and remove always apply in
 * the background, while int and boolean writes can commit synchronously through write.
 */
package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.base.constant.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by file name; getInstance() is the app's default file. A missing string reads
 * null and a missing int reads 0. put(...) applies in the background; the forms with a commit flag
 * write synchronously when it is true.
 */
public final class SPUtils {

    private static final String DEFAULT_NAME = "sp_utils";
    /**
     * Keyed by file name; getInstance is synchronized, so the lookup and the replacement of an
     * entry happen together.
     */
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    /**
     * Kept only so getInstance can tell when the application context has changed.
     */
    private final Context context;
    private final SharedPreferences sp;

    private SPUtils(String name, Context context) {
        this.context = context;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static synchronized SPUtils getInstance(String name) {
        // Null, empty or whitespace-only names, for example "  ", map to the default file
        // sp_utils.
        if (name == null || name.trim().isEmpty()) {
            name = DEFAULT_NAME;
        }
        // Prefers AppConstants.appContext and falls back to the application instance when it is
        // not set.
        Context context = AppConstants.appContext != null
                ? AppConstants.appContext : MyApplication.getInstance();
        SPUtils instance = INSTANCES.get(name);
        // A new application object (a restarted app) gets its own preferences.
        if (instance == null || instance.context != context) {
            instance = new SPUtils(name, context);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        put(key, value, false);
    }

    public void put(String key, int value, boolean commit) {
        write(sp.edit().putInt(key, value), commit);
    }

    public void put(String key, boolean value) {
        put(key, value, false);
    }

    public void put(String key, boolean value, boolean commit) {
        write(sp.edit().putBoolean(key, value), commit);
    }

    /**
     * putString, putInt and putBoolean are aliases that always apply in the background.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * commit blocks until the file is written and its boolean result is discarded here; apply
     * queues the write and returns at once. In both cases later reads through this
     * SharedPreferences see the new value.
     */
    private static void write(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
