/*
 * Shows a finish page whose title, image carousel and HTML body are fetched by a config id, with
 * an optional bottom back row and a buy button. All work happens in initView: it reads the
 * arguments, wires the buttons, then issues one request whose callback fills the views. The buy
 * button opens the mall and ends the host activity with the exit result code defined in
 * TrainningFinishFragment. The initListener and loadData overrides do nothing.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.traincenter.bean.NoBandInfoBean;

import io.reactivex.functions.Consumer;

public class NormalFinishFrament extends BasePagerFragment {
    /**
     * Argument keys written by newInstance and read back in initView, so both sides must use these
     * same constants.
     */
    private static final String argConfigId = "ARGS_CONFIG_ID";
    private static final String argShowBottomBack = "ARGS_SHOW_BOTTOM_BACK";
    private TextView title;
    private WebView webView;
    private XBanner banner;

    public static NormalFinishFrament newInstance(String configId, boolean showBottomBack) {
        Bundle bundle = new Bundle();
        bundle.putString(argConfigId, configId);
        bundle.putBoolean(argShowBottomBack, showBottomBack);
        NormalFinishFrament normalFinishFrament = new NormalFinishFrament();
        normalFinishFrament.setArguments(bundle);
        return normalFinishFrament;
    }
    @Override
    public void initView(View view) {
        // A missing config id falls back to "1", and a missing flag hides the back row.
        String configId = getArguments().getString(argConfigId, "1");
        boolean showBottomBack = getArguments().getBoolean(argShowBottomBack, false);
        banner = view.findViewById(R.id.banner);
        title = view.findViewById(R.id.tv_title);
        webView = view.findViewById(R.id.webview);
        // A transparent WebView lets the fragment background show behind the HTML body.
        webView.setBackgroundColor(0);
        view.findViewById(R.id.ll_back).setVisibility(showBottomBack ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> goBack(v));
        view.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.openMall(getActivity());
                // setResult must come before finish so the exit code reaches the activity that
                // started this one.
                getActivity().setResult(TrainningFinishFragment.RESULT_CODE_EXIT);
                getActivity().finish();
            }
        });

        // The request is sent each time the view is built, and the callback writes into views
        // found above.
        ReqUtil.request(getActivity(), MRetrofitFactory.getInstance().getMainApi().getNoBandInfo_GET(configId), new Consumer<BaseEntity<NoBandInfoBean>>() {
            @Override
            public void accept(BaseEntity<NoBandInfoBean> noBandInfoBeanBaseEntity) throws Exception {
                NoBandInfoBean data = noBandInfoBeanBaseEntity.getData();
                // With no data, every view keeps its layout defaults.
                if (data == null){
                    return;
                }
                title.setText(data.title);
                // Each entry of files becomes one carousel page inflated from layout_imageview,
                // and loadBanner casts the model back to FilesBean to load its url into that
                // page's image.
                banner.setBannerData(R.layout.layout_imageview,data.files);
                banner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        GlideUtils.getInstance().loadImageDefault(getActivity(), ((NoBandInfoBean.FilesBean) model).url, view.findViewById(R.id.iv_image));
                    }
                });
                // Pages advance every 2000 ms.
                banner.setAutoPalyTime(2000);
                banner.startAutoPlay();
                // Keeping the pager out of focus means remote key navigation skips the carousel.
                banner.getViewPager().setFocusableInTouchMode(false);
                banner.getViewPager().setFocusable(false);
                if (!TextUtils.isEmpty(data.content)) {
                    // The viewport meta and the styles are appended after the content so images
                    // shrink to the view width and text is white over the transparent background.
                    String html = data.content + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\">\n" +
                            "\n" +
                            "<style type=\"text/css\">\n" +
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
                            "</style>";
                    // Null base and history URLs, so the page has no origin for relative links.
                    webView.loadDataWithBaseURL(null,html,"text/html","UTF-8",null);
                }
            }
        });
    }

    /**
     * Delegates to the activity's own back handling.
     */
    private void goBack(View v) {
        getActivity().onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_normal_finish;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadData() {

    }
}
