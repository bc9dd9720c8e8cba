package com.brirerix.optimotion.tv.base.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * The app's one loading dialog, shown over the given screen and dismissed from anywhere
 * (ReqUtil dismisses it when a reply arrives). Showing it again replaces the message; showing
 * it over another screen moves it there.
 */
public final class ProgressDialog {

    private static LoadingDialog dialog;
    private static Context owner;

    private ProgressDialog() {}

    public static void show(Context context) {
        show(context, true, null);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, cancelable, null);
    }

    public static synchronized void show(Context context, boolean cancelable, String message) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (dialog != null && owner != context) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            owner = context;
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void showLoading(Context context, boolean cancelable, String message) {
        show(context, cancelable, message);
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // The window of the screen it was shown over is already gone.
            }
            dialog = null;
            owner = null;
        }
    }

    public static void hideLoading() {
        dismiss();
    }
}
