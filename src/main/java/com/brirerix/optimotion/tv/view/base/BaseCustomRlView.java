/*
 * Base for compound views built on RelativeLayout, for TV screens. Each constructor inflates the
 * subclass layout into this view and then calls bindViews and initViews in that order. A green
 * focus border is built once, when the view is first attached to a window, and subclasses scale
 * focused children through it. setScrollListener ties one RecyclerView at a time to a single
 * shared scroll listener.
 */
package com.brirerix.optimotion.tv.view.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.owen.focus.FocusBorder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.talveno.aifitness.R;

public abstract class BaseCustomRlView extends RelativeLayout {
    private Context context;
    private RecyclerView recyclerView;
    protected FocusBorder focusBorder;

    /**
     * One shared instance, so the same object can be removed from an old list before it is added
     * to a new one.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            handleScrollState(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast means any list registered through setScrollListener must be a
            // TvRecyclerView.
            onRecyclerScrolled((TvRecyclerView) recyclerView);
        }
    };

    public BaseCustomRlView(Context context) {
        super(context);
        init(context);
    }

    public BaseCustomRlView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseCustomRlView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs from the superclass constructor, so subclass overrides execute before the
     * subclass's own field initializers and constructor body.
     */
    private void init(Context context) {
        this.context = context;
        // With attachToRoot true, the layout's root becomes a child of this view and inflate
        // returns this view, not the layout root.
        View contentView = LayoutInflater.from(this.context).inflate(getLayoutId(), this, true);
        bindViews(contentView, context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getFoucsBorder();
    }

    /**
     * Built lazily and cached, so later calls reuse the same border; this happens on first attach
     * or on an earlier explicit call.
     */
    protected FocusBorder getFoucsBorder() {
        if (focusBorder == null) {
            focusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColorRes(R.color.border_green)
                    .borderWidth(1, 3.2f)
                    .shadowColorRes(R.color.color_green_adff2f)
                    .shadowWidth(1, 1.0f)
                    .build(this);
        }
        return focusBorder;
    }

    protected void applyFocusScale(View view, float scale) {
        // Does nothing until the border exists; for example, scale 1.1 applies 1.1 on both axes.
        if (focusBorder != null) {
            focusBorder.onFocus(view, FocusBorder.OptionsFactory.get(scale, scale));
        }
    }

    protected void applyFocusScaleXY(View view, float scaleX, float scaleY) {
        if (focusBorder != null) {
            focusBorder.onFocus(view, FocusBorder.OptionsFactory.get(scaleX, scaleY));
        }
    }

    protected void setScrollListener(RecyclerView recyclerView) {
        // Passing the list that is already registered does nothing, which prevents adding the
        // listener twice; passing null while a list is registered throws.
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(scrollListener);
            }
            recyclerView.addOnScrollListener(scrollListener);

            this.recyclerView = recyclerView;
        }
    }

    private void onRecyclerScrolled(TvRecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        int firstVisiblePosition = recyclerView.getFirstVisiblePosition();
    }

    private void handleScrollState(int state) {
        switch (state) {
            default:
                return;
        }
    }


    protected abstract void initViews();

    protected abstract void bindViews(View contentView, Context context);

    protected abstract int getLayoutId();

    /**
     * Contract for objects that can supply a FocusBorder.
     */
    public interface FocusBorderHelper {
        FocusBorder getFocusBorder();
    }
}
