package com.brirerix.optimotion.tv.base.component;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brirerix.optimotion.tv.base.util.ActivityUtils;

/**
 * Watches for the HOME key (the system's "close system dialogs" broadcast with reason homekey).
 * Leaving with HOME closes all screens, so the next launch starts again from the entry screen.
 */
public class HomeRecevier extends BroadcastReceiver {

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";

    public static void register(Application application) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(new HomeRecevier(), filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(new HomeRecevier(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME_KEY.equals(intent.getStringExtra(EXTRA_REASON))) {
            ActivityUtils.finishAllActivities();
        }
    }
}
