/*
 * Shows the soft keyboard for an EditText after giving it focus, and hides it through the field's
 * window token, using either the field's own context or one the caller supplies.
 */
package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Opens and closes the soft keyboard for an EditText.
 */
public final class KeyBoardUtils {

    private KeyBoardUtils() {}

    public static void openKeyboard(EditText editText) {
        // showSoftInput acts only on the focused view, so focus is requested first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeKeyboard(EditText editText) {
        closeKeyboard(editText, editText.getContext());
    }

    public static void closeKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was opened; the token is null while the field
            // is not attached to a window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
