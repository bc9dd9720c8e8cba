/*
 * Shows a carousel of product instruction pages fetched from the server. It then moves to
 * SplashCommonActivity with page type 2 and two title strings, and that page opens user creation.
 * The OK button, any touch-down, or Enter/centre when this is not the last step all leave. The
 * "hasNext" extra decides the mode: "false" marks the last step, which hides the next-step tip,
 * lets Back act normally and ignores Enter/centre. Otherwise Back asks whether to exit the app.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.index.bean.ProductIntruBannerBean;
import com.brirerix.optimotion.tv.index.bean.SplashCommonParamBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import java.util.List;

public class ProductInstructionActivity extends BaseActivity {
    private Context context;
    private SimpleDialog exitDialog;
    private SoundPoolUtil soundPlayer;
    private XBanner banner;
    /**
     * True only when the "hasNext" extra equals "false", ignoring case; a missing extra or any
     * other value means more steps follow.
     */
    private boolean isLastStep;
    /**
     * Initialised to true.
     */
    private boolean guideEnabled = true;

    @Override
    public void initViews() {
        context = this;
        banner = (XBanner) findViewById(R.id.banner);
        soundPlayer = new SoundPoolUtil(context);
        String isLast = getIntent().getStringExtra("hasNext");
        // E.g. "FALSE" makes this the last step, while "no" or a missing extra does not.
        if (!TextUtils.isEmpty(isLast) && "false".equalsIgnoreCase(isLast)) {
            isLastStep = true;
        } else {
            isLastStep = false;
        }

        if (!isLastStep) {
            findViewById(R.id.ll_next_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_next_tip).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {
        loadBanners();
    }

    private void loadBanners() {
        RequestManager.getInstance().getProductIntruBanners(new BaseObserver<List<ProductIntruBannerBean>>() {
            @Override
            protected void onSuccess(final BaseEntity<List<ProductIntruBannerBean>> res) throws Exception {
                List<ProductIntruBannerBean> list = res.getData();
                // A null or empty list leaves the carousel empty; the page still works through OK,
                // touch and keys.
                if (list != null && list.size() > 0) {
                    // Each page is inflated from the banner layout and bound to one bean in
                    // loadBanner, which sets its picture, title and subtitle.
                    banner.setBannerData(R.layout.banner_product_instruction, list);
                    banner.loadImage(new XBanner.XBannerAdapter() {
                        @Override
                        public void loadBanner(XBanner banner, Object model, View view, int position) {
                            ImageView iv = view.findViewById(R.id.iv);
                            ProductIntruBannerBean item = (ProductIntruBannerBean) model;
                            GlideUtils.getInstance().loadImageDefault(context, item.getPicUrl(), iv);
                            TextView titleTv = view.findViewById(R.id.tv_title);
                            titleTv.setText(item.getPicTitle());
                            TextView subTv = view.findViewById(R.id.tv_subtitle);
                            subTv.setText(item.getPicText());
                        }
                    });
                    // Focusing the pager lets the remote's D-pad flip between pages.
                    banner.getViewPager().requestFocus();
                }
            }

            @Override
            protected void onError(ApiException e) throws Exception {
                // Any request error shows only a generic "check network" message; the page stays
                // open.
                ToastUtil.show(context, R.string.app_check_net_tip, 5000);
            }
        });
    }

    @Override
    public void initListeners() {
        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSplash();
            }
        });
    }

    private void goToSplash() {
        SplashCommonParamBean splashCommonParamBean =
                new SplashCommonParamBean(2,
                        getResources().getString(R.string.prodinst_imporve_info_title),
                        getResources().getString(R.string.prodinst_imporve_info_subtitle));
        Intent intent = new Intent(this, SplashCommonActivity.class);
        intent.putExtra(SplashCommonActivity.CONTENT_TITLE, splashCommonParamBean);
        ActivityUtils.startActivity(intent);
        // This screen is closed, so Back on the next screen does not come back here.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d("qqq", ev.getAction() + "ev");
        // Any touch-down leaves the page at once. Move events are swallowed, so the banner cannot
        // be swiped by touch; a down event is consumed after navigating.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                goToSplash();
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("qqq", "action_move");
                return true;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Before the last step, Back interrupts the flow and asks about exiting; on the last step
        // it just closes this screen.
        if (!isLastStep) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("qqq", event.getAction() + "");
        // On the last step Enter/centre does nothing here and only reaches the default handler.
        if (!isLastStep) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    soundPlayer.playClickSound();
                    goToSplash();
                    break;
            }

        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * 中断流程，确认后退出应用
     */
    private void showExitDialog() {
        // The click sound plays every time the dialog is shown, not only when it is first built.
        soundPlayer.playClickSound();
        if (exitDialog == null) {
            exitDialog = new SimpleDialog(context, getResources().getString(R.string.prodinst_interrupt_current_step))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming exits the whole app rather than only this screen.
                            MyApplication.getInstance().exitApp();
                        }
                    });
        }
        exitDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_instruction;
    }

    @Override
    public int getPageType() {
        return 2;
    }
}
