/*
 * Shows one help-center answer. It reads the question id from the launching intent under the key
 * "id", fetches the answer's HTML and renders it in a WebView with a transparent background.
 * Before rendering it strips the words width and height from the markup and appends a viewport tag
 * and a stylesheet, so images are limited to the screen width and text is white.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.user.bean.QAndADetailBean;

import io.reactivex.functions.Consumer;

/**
 * 帮助中心问答详情界面
 */
public class HelpcenterQandADetailActivity extends BaseActivity {

    private WebView webView;

    @Override
    public int getTitleBarType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qanda_detail;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webview);


        //设置Wbiview背景色为透明
        webView.setBackgroundColor(Color.TRANSPARENT);


    }

    @Override
    public void initData() {
        String id = getIntent().getStringExtra("id");
        ReqUtil.request(this, MRetrofitFactory.getInstance().getMainApi().getQAQFAQDetailData_GET(id), new Consumer<BaseEntity<QAndADetailBean>>() {
            @Override
            public void accept(BaseEntity<QAndADetailBean> entity) throws Exception {
                QAndADetailBean bean = entity.getData();
                // Nothing is loaded when the description is empty or null, so the page stays
                // blank.
                if (!TextUtils.isEmpty(bean.fqDesc)) {
                    // Removes every occurrence of the words width and height, wherever they
                    // appear. Sizes written into the server's tags then stop applying, and the
                    // max-width rule below limits the images.
                    String content = bean.fqDesc.replace("width", "").replace("height", "");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(content);
                    // Pins the viewport to the device width at scale 1 and turns off user zooming.
                    stringBuilder.append("<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\">");
                    stringBuilder.append("\n\n");
                    // Sets white text for p, span, li and td so it shows over the transparent page
                    // background.
                    stringBuilder.append(            "<style type=\"text/css\">\n" +
                            "img{\n" +
                            "    display: inline-block;\n" +
                            "    max-width: 100%;\n" +
                            "}\n" +
                            "p{\n" +
                            "    color: #ffffff;\n" +
                            "}\n" +
                            "span{\n" +
                            "    color: #ffffff;\n" +
                            "}\n" +
                            "li{\n" +
                            "    color: #ffffff;\n" +
                            "}\n" +
                            "td{\n" +
                            "    color: #ffffff;\n" +
                            "}\n" +
                            "</style>");

                    // With a null base URL, relative paths in the markup resolve against
                    // about:blank, so only absolute image and link URLs work.
                    webView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8",null);
                }
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
}
