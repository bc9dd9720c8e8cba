/*
 * Shows one heart-rate zone as a row: the minutes spent in the zone, a ScoreProgressView bar of
 * that time's share of the total, and the zone's name, percentage range and colour strip. The
 * constructors chain down to the last one, which inflates the layout into this FrameLayout and
 * then caches the child views. setZone writes into those cached children, so it only works once
 * construction has finished.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.BigDecimalUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;

import java.math.BigDecimal;

public class ScorHeartBeanItemView extends FrameLayout {
    private CommonTextView timeView;
    private ScoreProgressView progressView;
    private CommonTextView percentView;
    private View bottomView;
    private CommonTextView nameView;

    public ScorHeartBeanItemView(@NonNull Context context) {
        this(context, null);
    }

    public ScorHeartBeanItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public ScorHeartBeanItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_score_heart_beat, this);
        // Must follow the inflate, because the lookups search the children it just added; without
        // it the fields would stay null.
        initViews();
    }

    private void initViews() {
        timeView = (CommonTextView) findViewById(R.id.tv_time);
        progressView = (ScoreProgressView) findViewById(R.id.progress);
        percentView = (CommonTextView) findViewById(R.id.tv_percent);
        bottomView = findViewById(R.id.view_bottom);
        nameView = (CommonTextView) findViewById(R.id.tv_name);
    }

    /**
     * 设置信息
     * @param durationInSeconds 时长，单位s
     */
    public void setZone(int level, int totalDuration, int durationInSeconds) {
        // Seconds are turned into minutes in float before formatting, so 90 s gives 1.5 and 45 s
        // gives 0.75 before BigDecimalUtil.formatOneDecimal turns the value into text.
        timeView.setText(BigDecimalUtil.formatOneDecimal(new BigDecimal((durationInSeconds + 0.0f) / 60)) + " min");
        // The bar gets the fraction of the total, e.g. 300 of 1200 s gives 0.25. A zero total
        // gives infinity or NaN under float division instead of an exception, and setRatio limits
        // anything above 1 to 1.
        progressView.setRatio((durationInSeconds + 0.0f) / totalDuration);
        // Levels outside 0 to 4 match no case, so the colour strip, name and percentage text keep
        // whatever they showed before.
        switch (level) {
            case 0://热身区域
                bottomView.setBackgroundColor(0xFF927007);
                nameView.setText(R.string.heartbeat_area_warm_up);
                percentView.setText("0 - 60%");
                break;
            case 1://燃脂
                bottomView.setBackgroundColor(0xFF27759A);
                nameView.setText(R.string.heartbeat_area_combustion_consume);
                percentView.setText("60 - 70%");
                break;
            case 2://有氧
                bottomView.setBackgroundColor(0xFFE85272);
                nameView.setText(R.string.heartbeat_area_aerobics);
                percentView.setText("70 - 83%");
                break;
            case 3://乳酸积累
                bottomView.setBackgroundColor(0xFF01A98F);
                nameView.setText(R.string.heartbeat_area_lactate_cumulate);
                percentView.setText("83 - 91%");
                break;
            case 4://极限心率
                bottomView.setBackgroundColor(0xFF9C4FBC);
                nameView.setText(R.string.heartbeat_area_extreme_heart_rate);
                percentView.setText("91 - 100%");
                break;
        }
    }
}
