/*
 * Shows a course introduction passed as HTML in the "introduction" intent extra inside a
 * transparent WebView. The markup has every "width" and "height" substring removed, then gets a
 * viewport meta tag and a style block appended that cap images at full width and make paragraph,
 * span, list and cell text white. The result is loaded with a null base URL. The back image and
 * the back key both end the activity.
 */
package com.brirerix.optimotion.tv.classcenter.activity;

import android.view.View;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.view.AutoSizeWebView;

/**
 * 课程详情介绍页
 *
 */
public class ClassIntroduceActivity extends BaseActivity {

    private ImageView backImage;
    private AutoSizeWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_introduce;
    }

    @Override
    public void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.wv);
        // A color int of 0 is fully transparent, so the activity background shows through the
        // page.
        webView.setBackgroundColor(0);

        backImage = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void loadData() {

        // The extra must be present: replace on a null string throws NullPointerException.
        String s = getIntent().getStringExtra("introduction");
        // Removes every occurrence of the text, not just attributes. For example,
        // style="width:300px" becomes style=":300px" and max-width becomes max-, so sizing from
        // the source markup is dropped.
        s = s.replace("width", "");
        s = s.replace("height", "");

        String last = "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\">\n\n<style type=\"text/css\">\n" +
                "img{\n" +
                "    display: inline-block;\n" +
                "    max-width: 100%;\n" +
                "}\n" +
                "p{\n" +
                "    color: #ffffff;\n" +
                "}\n" +
                "span{\n" +
                "    color: #ffffff;\n" +
                "}\n"+
                "li{\n" +
                "    color: #ffffff;\n" +
                "}\n"+
                "td{\n" +
                "    color: #ffffff;\n" +
                "}\n"+
                "</style>";
        s = s + last;

        webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8",null);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying this activity ends the whole process with System.exit(0).
        System.exit(0);
    }
}
