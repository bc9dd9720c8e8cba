/*
 * Builds and shows a message dialog with a negative and a positive button. Each press goes to the
 * matching method of an optional OnDialogClickListener. The dialog is already showing when it is
 * returned, so a caller can keep it and dismiss it later.
 */
package com.brirerix.optimotion.tv.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirm dialogs.
 */
public final class MaterialDialogUtil {

    private MaterialDialogUtil() {}

    /**
     * Button callback: onCancel runs for the negative button and onConfirm for the positive one.
     */
    public interface OnDialogClickListener {
        void onCancel();

        void onConfirm();
    }

    public static AlertDialog showConfirmDialog(Context context, String message, String cancelText,
                                                String confirmText, final OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener may be null, in which case a press only closes the dialog,
                        // which AlertDialog buttons do by default.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
