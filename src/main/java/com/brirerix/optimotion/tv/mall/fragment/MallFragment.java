/*
 * Mall tab with an auto-playing banner header above a goods list on a TV RecyclerView. initView
 * finds the list, and initData builds the adapter, header and load-more helper and starts two
 * independent requests on the io scheduler whose results return on the main thread. initListener
 * wires item clicks and selection, so it relies on recyclerView, adapter and headerView set by the
 * other two. Banner results fill XBanner and keep bannerList for header clicks, while goods
 * results go to LoadMoreUtil. onDestroyView unwires listeners and releases the list, adapter,
 * load-more helper, banner and sound pool.
 */
package com.brirerix.optimotion.tv.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseFragment;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.LoadMoreUtil;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.base.view.SpaceItemDecoration;
import com.brirerix.optimotion.tv.index.bean.ProductIntruBannerBean;
import com.brirerix.optimotion.tv.mall.adapter.MallAdapter;
import com.brirerix.optimotion.tv.mall.bean.MallBannerBean;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment {
    private TvRecyclerView recyclerView;
    private MallAdapter adapter;
    private LoadMoreUtil loadMoreUtil;
    private SoundPoolUtil soundPoolUtil;
    private XBanner banner;
    private View headerView;

    private List<ProductIntruBannerBean> bannerList;

    public static MallFragment newInstance() {
        Bundle args = new Bundle();
        MallFragment fragment = new MallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rc_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(SizeUtils.dp2px(30.0F),
                0));
    }

    @Override
    public void initData() {
        adapter = new MallAdapter();
        adapter.bindToRecyclerView(recyclerView);
        headerView = View.inflate(getActivity(), R.layout.mall_banner,
                null);
        banner = (XBanner) headerView
                .findViewById(R.id.banner);
        // The header layout itself takes focus and clicks, so pressing OK on the banner area runs
        // onBannerClick for whichever page is showing.
        adapter.addHeaderView(headerView);
        adapter.getHeaderLayout().setClickable(true);
        adapter.getHeaderLayout().setFocusable(true);
        adapter.getHeaderLayout().setFocusableInTouchMode(true);
        adapter.getHeaderLayout().setOnClickListener(v -> {
            onBannerClick(v);
        });
        loadMoreUtil = new LoadMoreUtil(getActivity(), recyclerView, adapter,
                null);

        // Each subscription is kept in disposables; the banner and goods requests can finish in
        // either order and touch separate views.
        disposables.add(MRetrofitFactory.getInstance().getMainApi().getProductIntruData_GET(5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBanners, this::onBannerError));

        disposables.add(MRetrofitFactory.getInstance().getMainApi().getMallGoodsList_GET(new MallBannerBean())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showGoods, this::onGoodsError));
    }

    /**
     * 显示数据
     */
    private void showGoods(BaseEntity<List<MallGoodsBean>> bean) throws Exception {
        // A response that is not successful is dropped silently, unlike a network failure, which
        // shows a toast.
        if (bean.isSuccess()) {
            List<MallGoodsBean> rows = new ArrayList<>();
            // If getData() returns null, addAll throws and RxJava's lambda observer hands that
            // exception to onGoodsError.
            rows.addAll(bean.getData());
            // The null check covers a response arriving after onDestroyView has released the
            // helper.
            if (loadMoreUtil != null) {
                loadMoreUtil.onPageLoaded(rows);
            }
        }
    }

    private void onGoodsError(Throwable throwable) throws Exception {
        ToastUtil.show(getActivity(), R.string.loading_net_error);
    }

    private void showBanners(BaseEntity<List<ProductIntruBannerBean>> bean)
            throws Exception {
        // 展示页面
        if (bean.isSuccess()) {
            // onBannerClick indexes this list with the banner's current page, so it must match the
            // data given to XBanner.
            bannerList = bean.getData();
            banner.setBannerData(R.layout.item_goods_index_banner, bannerList);
            banner.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner,
                        Object model, View view, int position) {
                    ImageView imageView = (ImageView) view
                            .findViewById(R.id.iv_banner);
                    // The cast needs every banner entry to extend SimpleBannerInfo.
                    SimpleBannerInfo bannerInfo = (SimpleBannerInfo) model;
                    if (bannerInfo.getXBannerUrl() != null) {
                        GlideUtils.getInstance().loadImageDefault(
                                getActivity(),
                                bannerInfo.getXBannerUrl().toString(),
                                imageView);
                    } else {
                        // Without a URL, the page shows no bitmap instead of an image it held
                        // before.
                        imageView.setImageBitmap(null);
                    }
                }
            });
            // 3 * 1000 gives 3000 ms between automatic page turns.
            banner.setAutoPalyTime(3 * 1000);
            banner.startAutoPlay();
            // Focus on the ViewPager lets the remote reach the banner pages.
            banner.getViewPager()
                    .setFocusableInTouchMode(true);
            banner.getViewPager().setFocusable(true);
        }
    }

    /**
     * Banner errors are ignored; bannerList stays null, so header clicks do nothing.
     */
    private void onBannerError(Throwable throwable) throws Exception {}

    private void onBannerClick(View view) {
        // Before banners arrive, or with an empty list, a click has no effect.
        if (banner != null && bannerList != null && bannerList.size() > 0) {
            int currentItem = banner.getBannerCurrentItem();
            if (currentItem < 0) {
                return;
            }

            ProductIntruBannerBean lunchBannerBean = bannerList.get(currentItem);
            // The click count is reported without waiting, and its callbacks ignore the outcome,
            // so the navigation below happens regardless.
            RequestManager.getInstance().updateIntroClickNum(lunchBannerBean.picId, new BaseObserver() {
                @Override
                protected void onError(ApiException e) throws Exception {

                }

                @Override
                protected void onSuccess(BaseEntity baseEntity) throws Exception {

                }

                @Override
                public void onNext(Object o) {

                }
            });

            // Skip types other than 1 and 2 only record the click.
            switch (lunchBannerBean.getSkipType()) {
                case 1:
                    // 开启课程
                    UIManager.openSportActivityForArea(getActivity(),
                            lunchBannerBean.getSkipId(), null);
                    break;
                case 2:
                    // 开启商品
                    UIManager.openGoodsDetail(getActivity(), lunchBannerBean.getSkipId());
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void initListener() {
        soundPoolUtil = new SoundPoolUtil(getActivity());
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView,
                    int position) {
                soundPoolUtil.playClickSound();
                // Header rows come first in adapter positions; with one header, list position 3
                // maps to data index 2.
                int index = position - adapter.getHeaderLayoutCount();
                UIManager.openGoodsDetail(getActivity(), adapter.getItem(index).goodId);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                soundPoolUtil.prepare();
                // Only the header row contains the banner view, so selecting it draws the green
                // border on the header, and selecting any goods row removes it.
                if (itemView.findViewById(R.id.banner) != null) {
                    headerView.setBackgroundResource(R.drawable.shape_4s_border_green);
                } else {
                    headerView.setBackground(null);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener and adapter drops the list's references to this fragment's
        // objects before the view goes away.
        if (recyclerView != null) {
            recyclerView.setOnItemListener(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        adapter = null;
        if (loadMoreUtil != null) {
            loadMoreUtil.release();
            loadMoreUtil = null;
        }

        if (banner != null) {
            // Clearing the loader and stopping auto play ends banner page turns for the destroyed
            // view.
            banner.loadImage((XBanner.XBannerAdapter) null);
            banner.stopAutoPlay();
            banner.setOnItemClickListener(null);
            banner = null;
        }

        if (soundPoolUtil != null) {
            soundPoolUtil.release();
            soundPoolUtil = null;
        }
    }

    /**
     * Lets a caller remove the header's selection border; once onDestroyView has nulled banner, it
     * does nothing.
     */
    public void resetHeaderFocus() {
        if (banner != null && banner.getViewPager() != null) {
            headerView.setBackground(null);
        }
    }
}
