/*
 * Wraps an XBanner in a RelativeLayout, filling it with four entries that share one image URL and
 * loading each page's image through GlideUtils. Touch and key events are consumed before reaching
 * the banner while isBlock is false. setStartAutoPlay converts seconds to milliseconds, starts
 * auto-play and sets isBlock to false.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.index.bean.BannerImageBean;

import java.util.ArrayList;
import java.util.List;

public class GuideBanner extends RelativeLayout {

    private XBanner banner;
    /**
     * Defaults to false, and nothing in this class sets it to true, so the two event checks below
     * consume every touch and key event.
     */
    private boolean isBlock;

    public GuideBanner(Context context) {
        super(context);
        initView(context);
    }

    public GuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        banner = ((XBanner) LayoutInflater.from(context)
                .inflate(R.layout.view_guide_banner, this, true).findViewById(R.id.banner));
        List<BannerImageBean> mBannerData = new ArrayList<>();
        // The banner gets four entries, and all of them use the same address.
        for (int i = 0; i < 4; i++) {
            String url = "http://img0.imgtn.bdimg.com/it/u=3386247472,87720242&fm=26&gp=0.jpg";
            mBannerData.add(new BannerImageBean(url));
        }
        banner.setBannerData(mBannerData);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                GlideUtils.getInstance()
                        .loadImageDefault(context, ((BannerImageBean) model).getXBannerUrl(), (ImageView) view);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the touch as handled, so the banner never receives it.
        if (!isBlock) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isBlock) return true;
        return super.onKeyDown(keyCode, event);
    }

    public void setStartAutoPlay(int autoPlayTime) {
        // The value is taken in seconds and passed on in milliseconds: 5 becomes 5000.
        banner.setAutoPalyTime(autoPlayTime * 1000);
        banner.startAutoPlay();
        isBlock = false;
    }

    public void stopAutoPlay() {
        banner.stopAutoPlay();
    }
}
