/*
 * Turns a WebView load error code into a data: URL for a small centred HTML page, to load in place
 * of the page that failed. The page holds a message chosen by the code and the code itself.
 */
package com.brirerix.optimotion.tv.base.html;

import android.webkit.WebViewClient;

/**
 * The page shown in place of one that failed to load: a small inline HTML page naming the error.
 */
public final class ErrorUtil {

    private ErrorUtil() {}

    public static String getErrorPageUrl(int errorCode) {
        String text;
        // Host lookup, connect and timeout errors share one network message, a missing file has
        // its own, and every other code gets the generic one.
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
                text = "网络连接失败，请检查网络后重试";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                text = "页面不存在";
                break;
            default:
                text = "页面加载失败";
                break;
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body style=\"text-align:center;"
                + "padding-top:20%;color:#999;\"><p>" + text + "</p><p>(" + errorCode + ")</p></body></html>";
        // Uri.encode percent-escapes the whole page, including its non-ASCII text and spaces, so
        // it can be carried inside a data URL.
        return "data:text/html;charset=utf-8," + android.net.Uri.encode(html);
    }
}
