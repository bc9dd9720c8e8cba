// Stand-in for the unpublished TvRecyclerView library (com.owen.tvrecyclerview): only the members this app calls.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView for D-pad use: when an item (or a view inside it) takes focus the listener hears
 * onItemPreSelected for the item that had it and onItemSelected for the new one; a click on an
 * item that has no click listener of its own calls onItemClick. Items get made focusable so the
 * D-pad can reach them.
 */
public class TvRecyclerView extends RecyclerView {
    private OnItemListener mOnItemListener;
    private View mSelectedItem;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                if (!child.isFocusable() && !child.hasFocusable()) {
                    child.setFocusable(true);
                }
                if (!child.hasOnClickListeners()) {
                    child.setOnClickListener(mItemClick);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (child == mSelectedItem) {
                    mSelectedItem = null;
                }
            }
        });
    }

    private final OnClickListener mItemClick = new OnClickListener() {
        @Override
        public void onClick(View itemView) {
            int position = getChildAdapterPosition(itemView);
            if (mOnItemListener != null && position != NO_POSITION) {
                mOnItemListener.onItemClick(TvRecyclerView.this, itemView, position);
            }
        }
    };

    public void setOnItemListener(@Nullable OnItemListener listener) {
        mOnItemListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child == mSelectedItem) {
            return;
        }
        View previous = mSelectedItem;
        mSelectedItem = child;
        if (mOnItemListener == null) {
            return;
        }
        if (previous != null) {
            int oldPosition = getChildAdapterPosition(previous);
            if (oldPosition != NO_POSITION) {
                mOnItemListener.onItemPreSelected(this, previous, oldPosition);
            }
        }
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            mOnItemListener.onItemSelected(this, child, position);
        }
    }

    /** Adapter position of the first item on screen, or NO_POSITION when there is none. */
    public int getFirstVisiblePosition() {
        if (getChildCount() == 0) {
            return NO_POSITION;
        }
        int first = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getChildAdapterPosition(getChildAt(i));
            if (position != NO_POSITION && position < first) {
                first = position;
            }
        }
        return first == Integer.MAX_VALUE ? NO_POSITION : first;
    }

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }
}
