/*
 * Wraps a WebView, inflated together with a progress bar and a loading overlay, and sets it up for
 * JavaScript, caching, zoom and a JavaScript bridge registered as jsObj. Besides the WebView's own
 * back stack it keeps a separate list of URLs, which loadUrl and the http/https links caught by
 * the WebViewClient append to, and it reports titles and list changes through OnCallBack. The
 * overlay appears when a page starts and is hidden 600 ms after it finishes, via the Handler. It
 * must be built with an Activity context, and release() ends its use, because later calls
 * dereference the nulled WebView.
 */
package com.brirerix.optimotion.tv.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.utils.SystemUtil;
import com.brirerix.optimotion.tv.base.constant.AppConstants;
import com.brirerix.optimotion.tv.base.dialog.MaterialDialogUtil;
import com.brirerix.optimotion.tv.base.html.ErrorUtil;
import com.brirerix.optimotion.tv.base.html.MCJSInterface;
import com.brirerix.optimotion.tv.base.html.MCJSWebViewDelegate;
import com.brirerix.optimotion.tv.base.util.AppUtils;
import com.brirerix.optimotion.tv.base.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom WebView
 */

public class CustomWebView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set through setOnClickListener and may stay null; every use checks for null first.
     */
    private OnCallBack callBack;
    /**
     * Created in configureWebView during construction, so setMCJSWebViewDelegate works on any
     * constructed instance.
     */
    private MCJSInterface jsInterface;
    /**
     * Starts hidden; onProgressChanged changes it only while the loading flag is true.
     */
    private ProgressBar progressBar;
    private WebView webView;

    private Context context;
    private LoadingView loadingView;

    /**
     * Set by an accepted click and cleared by a runnable posted 200 ms later.
     */
    private boolean clickLocked;
    /**
     * URLs in visit order. loadUrl appends to it, and so does the link interception in webClient,
     * which also replaces the last entry for loads within DEBOUNCE_MS. The download listener
     * removes its last entry when that entry is the download URL.
     */
    private List<String> history;
    /**
     * Gates progress bar updates; false by default, so the bar stays hidden until
     * setLoading(true).
     */
    private boolean loading;

    private String emptyText = "";
    /**
     * Wall-clock time of the last http/https load started by webClient, compared against
     * DEBOUNCE_MS.
     */
    private long lastLoadTime;
    /**
     * A link caught within 100 ms of the previous one replaces the last history entry instead of
     * adding one: a load of A at t=0 followed by B at t=40 leaves B where A was.
     */
    private static final long DEBOUNCE_MS = 100L;

    /*
     * Events
     * */
    public interface OnCallBack {

        void onTitleReceived(String title);

        void onPageRefresh();

        void onHistoryChanged();
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers (chromeClient, webClient, handler) run before this body, so they exist
     * when configureWebView attaches them. initViews must precede initHistory because
     * configureWebView uses webView.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initExtras();
        initHistory();
    }

    /**
     * The list is created before configureWebView so that the download listener and the URL
     * interception, which lock on it, never see null.
     */
    private void initHistory() {
        history = new ArrayList<>();
        configureWebView();
    }

    /**
     * Inflates into this layout; the layout must provide the mProgressBar, webview and
     * loading_view ids, or the later calls on these fields throw.
     */
    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.custom_webview_layout, this);
        progressBar = findViewById(R.id.mProgressBar);
        progressBar.setVisibility(GONE);
        webView = findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading_view);

    }

    private void initExtras() {

    }

    @Override
    public void onClick(View view) {
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        unlockClickAfterDelay(view);
        view.getId();

    }

    /**
     * Blanks the page and clears the back stack first, then detaches the WebView from its parent
     * before destroy(). Nulling the field makes a second release() do nothing.
     */
    public void release() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    //Private Methods
    private boolean isApkUrl(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.endsWith(".apk");
    }

    /**
     * Posted to the clicked view's message queue, so the unlock runs on that view's thread.
     */
    private void unlockClickAfterDelay(View view) {
        view.postDelayed(
                () -> clickLocked = false,
                200
        );
    }

    private void configureWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//设置http https模式兼容(>=5.0系统默认禁用了Mixed Content)
        }
        //Storage & Cache
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, stored under the application cache directory from
        // AppConstants.appContext.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCacheDir = AppConstants.appContext.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //Zoom Settings
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //Cache Settings
        if (AppConstants.disableWebCache) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else if (NetUtils.isNetworkConnected(context)) {//根据cache-control获取数据
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {//没网，离线加载，优先加载缓存
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        //Front-end
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Built from the app's version name and version code, so the page can tell which build is
        // calling.
        settings.setUserAgentString("acmefit_android_" + AppUtils.getVersionName(context) + "_" + AppUtils.getVersionCode(context));

        //JavaScript Interface
        jsInterface = new MCJSInterface((Activity) context, webView);
        webView.addJavascriptInterface(jsInterface, "jsObj");

        //WebChromeClient
        webView.setWebChromeClient(chromeClient);

        // Removes the last history entry if it is the download URL, so a download link does not
        // remain as a visited page, then stops the load.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                synchronized (history) {
                    if (!history.isEmpty() && url.equals(history.get(history.size() - 1))) {
                        history.remove(history.size() - 1);
                    }
                }
                webView.stopLoading();
            }
        });
        webView.setWebViewClient(webClient);

    }

    /**
     * Appends on every call, duplicates included, and notifies after the load has been requested.
     */
    public void loadUrl(String url) {
        history.add(url);
        webView.loadUrl(url);
        if (callBack != null) {
            callBack.onHistoryChanged();
        }
    }

    /**
     * The viewport meta and an img style that caps images at full width are appended to the end of
     * the given HTML. With a null base URL, the content is not recorded in the history list.
     */
    public void loadHtml(String html) {
        html += "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\">\n" +
                "\n" +
                "<style type=\"text/css\">\n" +
                "img{\n" +
                "    display: inline-block;\n" +
                "    max-width: 100%;\n" +
                "}\n" +
                "</style>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Uses the WebView's own back stack, not the history list, so the two can disagree.
     */
    public boolean isAtRootPage() {
        return !webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void setMCJSWebViewDelegate(MCJSWebViewDelegate delegate) {
        jsInterface.setDelegate(delegate);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Despite its name, this sets the OnCallBack and replaces any earlier one.
     */
    public void setOnClickListener(OnCallBack callBack) {
        this.callBack = callBack;
    }

    /*
     * WebChromeClient
     * */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, final int progress) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        // The bar is hidden at 0 and at 100 and shown in between. A progress of 45
                        // shows the bar at 45; a progress of 100 sets the value and hides it.
                        if ((progress == 100) || (progress == 0)) {
                            progressBar.setVisibility(GONE);
                        } else {
                            progressBar.setVisibility(VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                }
            });
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Null or empty titles are not forwarded.
            if (!TextUtils.isEmpty(title)) {
                if (callBack != null) {
                    callBack.onTitleReceived(title);
                }
            }
        }


    };

    /*
     * WebViewClient
     * */
    WebViewClient webClient = new WebViewClient() {
        // The URL of the page that last started; a link equal to it is not intercepted, so
        // reloading the current page does not add a history entry.
        private String currentUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Strips everything up to the first colon, so tel:12345 becomes 12345, and shows it in
            // a confirm dialog. Returning true keeps the WebView from loading the link.
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {//拔打电话
                url = url.substring(url.indexOf(':') + 1);
                MaterialDialogUtil.showConfirmDialog(context, url, "取消", "确定", new MaterialDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            } else if (isApkUrl(url)) {//下载
                Uri parse = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can open this link
                }
            } else if ((url.startsWith("http:") || url.startsWith("https:")) && !url.equals(currentUrl)) {
                synchronized (history) {
                    // 重复的Url，需要去重
                    if (System.currentTimeMillis() - lastLoadTime < DEBOUNCE_MS) {
                        history.remove(history.size() - 1);
                    }
                    history.add(url);
                    if (callBack != null) {
                        callBack.onHistoryChanged();
                    }
                }
                view.loadUrl(url);
                lastLoadTime = System.currentTimeMillis();
            } else {
                super.shouldOverrideUrlLoading(view, url);
                return false;
            }
            return true;
        }

        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                url = url.substring(url.indexOf(':') + 1);
                MaterialDialogUtil.showConfirmDialog(context, url, "取消", "确定", new MaterialDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            } else if (isApkUrl(url)) {//下载
                Uri parse = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app can open this link
                }
            } else if ((url.startsWith("http:") || url.startsWith("https:")) && !url.equals(currentUrl)) {
                synchronized (history) {
                    // 重复的Url，需要去重
                    if (System.currentTimeMillis() - lastLoadTime < DEBOUNCE_MS) {
                        history.remove(history.size() - 1);
                    }
                    history.add(url);
                    if (callBack != null) {
                        callBack.onHistoryChanged();
                    }
                }
                view.loadUrl(url);
                lastLoadTime = System.currentTimeMillis();
            } else {
                super.shouldOverrideUrlLoading(view, url);
                return false;
            }
            return true;
        }

        // Shows the overlay for every page start, redirects included, and records the URL used by
        // the interception check.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(VISIBLE);
            currentUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //网页加载完成
            super.onPageFinished(view, url);
            try {
                // The overlay stays 600 ms after finish; message 0x0000 is posted to handler, and
                // if posting throws, the overlay is hidden at once.
                handler.sendEmptyMessageDelayed(0x0000, 600);
            } catch (Exception e) {
                loadingView.setVisibility(GONE);
            }
            jsInterface.callJsMethod("loadFinsh","");

        }

        @Override
        public void onReceivedError(WebView view, int i, String s, String s1) {
            super.onReceivedError(view, i, s, s1);
            // ErrorUtil maps the error code to an error page URL, which is loaded directly on
            // webView, bypassing this class's loadUrl, so it is not added to history.
            String errorPage = ErrorUtil.getErrorPageUrl(i);
            webView.loadUrl(errorPage);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            final Activity activity = SystemUtil.getCurrentActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.webview_ssl_error_info);
                builder.setPositiveButton(R.string.webview_ssl_error_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sslHandler.cancel();
                            }
                        });
                builder.setNegativeButton(R.string.webview_ssl_error_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sslHandler.cancel();
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // Only the release of the back key is consumed, so the press event does
                        // not act twice.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            sslHandler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                sslHandler.cancel();
            }
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, normally the
     * UI thread, so the overlay is hidden there; any message hides it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                loadingView.setVisibility(GONE);
            } catch (Exception e) {
                loadingView.setVisibility(GONE);
            }
        }
    };

}
