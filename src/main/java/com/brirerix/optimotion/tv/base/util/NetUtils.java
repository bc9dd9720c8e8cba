/*
 * Checks whether the active network is connected, returning false for a null context, a missing
 * service or no active network.
 */
package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {

    private NetUtils() {}

    /** True when the active network is connected. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // The application context is used so that the service lookup does not hold on to an
        // activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
