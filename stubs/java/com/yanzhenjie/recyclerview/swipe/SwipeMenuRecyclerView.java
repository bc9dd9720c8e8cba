// Stand-in for the unpublished recyclerview-swipe library (com.yanzhenjie.recyclerview.swipe): only the members this app calls.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views before the items of the adapter given to setAdapter:
 * the adapter is wrapped, so adapter position i of the wrapper is header i while i is below the
 * header count, and item i - headerCount after that. In a grid a header takes the whole row.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    private final List<View> mHeaderViews = new ArrayList<>();
    private HeaderAdapter mWrapper;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapper != null) {
            mWrapper.notifyItemInserted(mHeaderViews.size() - 1);
        }
    }

    public int getHeaderItemCount() {
        return mHeaderViews.size();
    }

    /**
     * The wrapper here adds only header views to the adapter. The library's SwipeMenuRecyclerView
     * also supports footer views and swipe menus, which this stub has no members for.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mWrapper != null) {
            mWrapper.release();
        }
        mWrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    /** The adapter given to setAdapter, without the headers. */
    @Nullable
    public Adapter getOriginAdapter() {
        return mWrapper == null ? null : mWrapper.inner;
    }

    private static final int TYPE_HEADER_BASE = 100000;

    @SuppressWarnings("unchecked")
    private class HeaderAdapter extends Adapter<ViewHolder> {
        final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderItemCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderItemCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderItemCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderItemCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        HeaderAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
            // Stable ids keep the header views attached (and their focus) when the items change.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position)) {
                return -position - 1;
            }
            return inner.hasStableIds() ? inner.getItemId(position - getHeaderItemCount()) : position;
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        boolean isHeader(int position) {
            return position < getHeaderItemCount();
        }

        @Override
        public int getItemCount() {
            return getHeaderItemCount() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER_BASE + position;
            }
            return inner.getItemViewType(position - getHeaderItemCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int headerIndex = viewType - TYPE_HEADER_BASE;
            if (headerIndex >= 0 && headerIndex < mHeaderViews.size()) {
                View header = mHeaderViews.get(headerIndex);
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                if (!(header.getLayoutParams() instanceof LayoutParams)) {
                    header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!isHeader(position)) {
                inner.onBindViewHolder(holder, position - getHeaderItemCount());
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) layoutManager;
                final GridLayoutManager.SpanSizeLookup original = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position)) {
                            return grid.getSpanCount();
                        }
                        return original.getSpanSize(position - getHeaderItemCount());
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
