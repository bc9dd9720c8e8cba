/*
 * A RelativeLayout that inflates the loading layout into itself and drops repeat clicks for 200
 * ms. A tap listener can be stored through setOnClickListener.
 */
package com.brirerix.optimotion.tv.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talveno.aifitness.R;

/**
 * 加载控件
 */
public class LoadingView extends RelativeLayout implements View.OnClickListener {
    /**
     * Holds the listener given to setOnClickListener; each call replaces the earlier one.
     */
    private OnClickListener listener;

    private Context context;
    /**
     * Set by an accepted click and cleared by a runnable posted 200 ms later.
     */
    private boolean clickLocked;

    /**
     * Click Events
     * */
    public interface OnClickListener{
        void onLoadingTap();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation happens here, so the layout's children exist as soon as the constructor returns.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initExtras();
        initListeners();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.loading_layout, this);

    }

    private void initExtras() {

    }

    private void initListeners() {

    }

    @Override
    public void onClick(View view) {
        if(clickLocked) {
            return;
        }
        clickLocked = true;
        unlockClickAfterDelay(view);
        view.getId();

    }

    /**
     * Private Methods
     * */
    private void unlockClickAfterDelay(View view) {
        view.postDelayed(
                ()-> clickLocked = false,
                200
        );
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
