/*
 * Tracks the last resumed activity through a weak reference, so a finished screen can still be
 * collected, and starts intents from it. When no usable top activity is held, the intent is
 * started from the application with FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
 * Finishing all screens is handed to the application.
 */
package com.brirerix.optimotion.tv.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirerix.optimotion.tv.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Starts screens from the activity on top (the BaseActivity resumed last); without one it starts
 * them from the application in a new task.
 */
public final class ActivityUtils {

    /**
     * Starts empty, so get() returns null until an activity registers.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private ActivityUtils() {}

    /** Called by BaseActivity.onResume. */
    public static void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public static void startActivity(Class<? extends Activity> clazz) {
        Context context = currentContext();
        startActivity(new Intent(context, clazz));
    }

    public static void startActivity(Intent intent) {
        Activity top = topActivity.get();
        // A top activity that is finishing is passed over in favour of the application context.
        if (top != null && !top.isFinishing()) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    public static void finishAllActivities() {
        MyApplication.getInstance().finishAllActivities();
    }

    private static Context currentContext() {
        Activity top = topActivity.get();
        // Intent(Context, Class) uses the context only to resolve the package, so either context
        // gives the same target.
        return top != null ? top : MyApplication.getInstance();
    }
}
