package com.brirerix.optimotion.tv.base.html;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Bridge between the app and the page of a WebView. The page calls jsObj.postMessage(name, data),
 * which reaches the delegate on the main thread; the app calls page functions with callJsMethod.
 */
public class MCJSInterface {

    private final Activity activity;
    private final WebView webView;
    private MCJSWebViewDelegate delegate;

    public MCJSInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setDelegate(MCJSWebViewDelegate delegate) {
        this.delegate = delegate;
    }

    @JavascriptInterface
    public void postMessage(final String name, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onJsMessage(name, data);
                }
            }
        });
    }

    /** Calls the page's window[method](param) if it defines such a function. */
    public void callJsMethod(String method, String param) {
        final String script = "javascript:(function(){var f=window[" + JSONObject.quote(method) + "];"
                + "if(typeof f==='function'){f(" + JSONObject.quote(param == null ? "" : param) + ");}})()";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(script);
                }
            }
        });
    }
}
