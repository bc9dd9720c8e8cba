// Stand-in for the unpublished XBanner library (com.stx.xhb.xbanner): only the members this app calls.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: a ViewPager with one page per data item, each page inflated from the given layout
 * (an ImageView by default) and filled by the {@link XBannerAdapter}. Auto play, on by default, moves to
 * the next page every {@link #setAutoPalyTime} ms and wraps around after the last. Pages are focusable
 * and clickable when an item listener was set before they were made; setFocusable(false) on
 * {@link #getViewPager()} keeps the D-pad out.
 */
public class XBanner extends FrameLayout {
    private final XBannerViewPager mViewPager;
    private final List<Object> mData = new ArrayList<>();
    private int mLayoutResId = -1;
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mAutoPlayTime = 5000;
    private boolean mAutoPlaying = true;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (!mAutoPlaying) {
                return;
            }
            int count = mData.size();
            if (count > 1) {
                // Without a smooth scroll: it advances only as frames are drawn, and the host draws none.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, false);
            }
            postDelayed(this, mAutoPlayTime);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new XBannerViewPager(context);
        mViewPager.setAdapter(new BannerPagerAdapter());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one page per item, each inflated from layoutResId. */
    public void setBannerData(@LayoutRes int layoutResId, @NonNull List<? extends SimpleBannerInfo> models) {
        mLayoutResId = layoutResId;
        mData.clear();
        mData.addAll(models);
        refresh();
    }

    /** Shows one ImageView page per item. */
    public void setBannerData(@NonNull List<? extends SimpleBannerInfo> models) {
        setBannerData(-1, models);
    }

    /** Sets the adapter that fills each page; the shown pages are filled again. */
    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        refresh();
    }

    private void refresh() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Every page stays made, so a focused page hands focus on when auto play wraps around.
        mViewPager.setOffscreenPageLimit(Math.max(1, mData.size() - 1));
        if (mViewPager.getCurrentItem() >= mData.size()) {
            mViewPager.setCurrentItem(0, false);
        }
        if (mAutoPlaying) {
            startAutoPlay();
        }
    }

    public void setAutoPalyTime(int autoPlayTime) {
        mAutoPlayTime = autoPlayTime;
    }

    public void startAutoPlay() {
        stopAutoPlay();
        mAutoPlaying = true;
        postDelayed(mAutoPlayTask, mAutoPlayTime);
    }

    public void stopAutoPlay() {
        mAutoPlaying = false;
        removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlaying) {
            startAutoPlay();
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public int getBannerCurrentItem() {
        return mData.isEmpty() ? 0 : mViewPager.getCurrentItem();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final View page;
            if (mLayoutResId != -1) {
                page = LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false);
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                page = imageView;
            }
            final Object model = mData.get(position);
            // As the library does: pages take focus and clicks only when an item listener is set.
            if (mOnItemClickListener != null) {
                page.setFocusable(true);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(XBanner.this, model, v, position);
                        }
                    }
                });
            }
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, model, page, position);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }
}
