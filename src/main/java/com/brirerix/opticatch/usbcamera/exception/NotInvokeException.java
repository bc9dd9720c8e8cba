/*
 * A checked exception with no state of its own; each constructor passes its message, cause and
 * flags straight to Exception.
 */
package com.brirerix.opticatch.usbcamera.exception;

import android.os.Build;
import android.support.annotation.RequiresApi;

public class NotInvokeException extends Exception {
    public NotInvokeException() {
        super();
    }

    public NotInvokeException(String detailMessage) {
        super(detailMessage);
    }

    public NotInvokeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotInvokeException(Throwable cause) {
        super(cause);
    }

    /**
     * The four-argument Exception constructor is only available on Android from API 24 (N), hence
     * the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public NotInvokeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
