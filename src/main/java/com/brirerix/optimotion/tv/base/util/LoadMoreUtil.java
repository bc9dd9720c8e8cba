package com.brirerix.optimotion.tv.base.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

/**
 * Page-by-page loading for a list: onPageLoaded(rows) shows a page (the first replaces the data,
 * later ones are appended). When the list is scrolled to its last row and the last page was not
 * empty, the listener is asked for the next page. Without a listener the list is a single page.
 */
public class LoadMoreUtil {

    /** Asked for page number page (the first page is 1). */
    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    private Activity activity;
    private TvRecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private OnLoadMoreListener listener;
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (listener == null || loading || !hasMore || activity == null || activity.isFinishing()) {
                return;
            }
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (!(lm instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            if (last >= lm.getItemCount() - 1) {
                loading = true;
                listener.onLoadMore(page + 1);
            }
        }
    };

    public LoadMoreUtil(Activity activity, TvRecyclerView recyclerView, BaseQuickAdapter adapter,
                        OnLoadMoreListener listener) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @SuppressWarnings("unchecked")
    public void onPageLoaded(List rows) {
        loading = false;
        if (adapter == null) {
            return;
        }
        page++;
        hasMore = rows != null && !rows.isEmpty();
        if (page == 1) {
            adapter.setNewData(rows);
        } else if (rows != null) {
            for (Object row : rows) {
                adapter.addData(row);
            }
        }
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = null;
        adapter = null;
        listener = null;
        activity = null;
    }
}
