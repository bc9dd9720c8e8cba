/*
 * Shows toasts from any thread: every overload ends in show(Context, String, int), which drops a
 * null context or empty text and then builds the toast on the main thread. The static current
 * toast is read and replaced only inside that main-thread task, so it needs no lock.
 */
package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts from any thread. A new toast replaces the one still showing. Durations are in
 * milliseconds; anything over 2000 ms shows as a long toast (about 3.5 s), the longest Android
 * allows.
 */
public final class ToastUtil {

    private static final int SHORT_MS = 2000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtil() {}

    public static void show(Context context, String msg) {
        show(context, msg, SHORT_MS);
    }

    public static void show(Context context, int resId) {
        show(context, resId, SHORT_MS);
    }

    public static void show(Context context, int resId, int durationMs) {
        if (context != null) {
            show(context, context.getString(resId), durationMs);
        }
    }

    public static void show(final Context context, final String msg, final int durationMs) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used when there is one, so a toast that outlives its screen
        // does not hold the calling activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cancelling the toast still showing makes quick calls replace each other instead
                // of queuing.
                if (current != null) {
                    current.cancel();
                }
                // Only two Android durations exist: 2000 gives LENGTH_SHORT, 2001 and above give
                // LENGTH_LONG.
                current = Toast.makeText(app, msg, durationMs > SHORT_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                current.show();
            }
        };
        // On the main thread the toast is shown at once; other threads post the same task to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void showLong(Context context, String msg) {
        // Integer.MAX_VALUE only has to be above 2000 to pick the long toast.
        show(context, msg, Integer.MAX_VALUE);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String msg, int durationMs) {
        show(context, msg, durationMs);
    }

    public static void showToast(Context context, String msg, int durationMs) {
        show(context, msg, durationMs);
    }

    public static void showToast(Context context, int resId, int durationMs) {
        show(context, resId, durationMs);
    }
}
