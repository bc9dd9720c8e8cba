/*
 * Clears the input method manager's references to views that belong to a given context, by reading
 * and nulling three of its non-public view fields through reflection.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * 输入法管理工具类
 *
 */
public class InputMethodManagerUtils {

    /**
     * 清理输入法使用的视图
     *
     * @param context 上下文
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        for (String fieldName : fieldNames) {
            try {
                // A field missing on the running platform throws, and the exception is printed and
                // the next name tried.
                field = inputMethodManager.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object view = field.get(inputMethodManager);
                if (view == null || !(view instanceof View)) {
                    continue;
                }
                // A view from another context ends the whole loop, so the remaining fields are
                // left as they are even if they hold this context's views.
                if (((View) view).getContext() != context) {
                    break;
                }
                field.set(inputMethodManager, null);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
