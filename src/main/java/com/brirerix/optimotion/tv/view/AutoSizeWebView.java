/*
 * Shows web content in a WebView that re-applies AutoSize's global density adaptation each time
 * its over-scroll mode is set. The override casts the context to Activity, so the view must be
 * created with an Activity context or the cast throws ClassCastException.
 */
package com.brirerix.optimotion.tv.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import me.jessyan.autosize.AutoSize;

/**
 * 兼容自动适配 WebView
 */
public class AutoSizeWebView extends WebView {

    public AutoSizeWebView(Context context) {
        super(context);
    }

    public AutoSizeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // 重新应用 AutoSize 的全局密度适配
        AutoSize.autoConvertDensityOfGlobal((Activity) getContext());
    }
}
