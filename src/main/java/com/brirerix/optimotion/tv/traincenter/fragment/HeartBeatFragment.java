/*
 * Shows a heart-rate summary: five zone bars, a line chart of the recorded rates, and two pie
 * views for peak and average rate as shares of the predicted maximum. All figures come from a
 * HeartRateManager obtained through BandHelper in loadData. initViews must run first so that every
 * view reference exists. configureChart sets up the chart and axes, and then updateChartData fills
 * in a new data set or reuses the existing one.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.traincenter.util.HeartRateManager;
import com.brirerix.optimotion.tv.traincenter.view.ScorHeartBeanItemView;
import com.brirerix.optimotion.tv.traincenter.view.ScorePieView;
import com.brirerix.optimotion.tv.view.CommonTextView;

import java.util.ArrayList;
import java.util.List;

public class HeartBeatFragment extends BasePagerFragment {

    private LineChart chart2;
    private ScorePieView pie_1;
    private ScorePieView pie_2;
    private CommonTextView tv_pie_1_info1;
    private CommonTextView tv_pie_1_info2;
    private CommonTextView tv_pie_2_info1;
    private CommonTextView tv_pie_2_info2;
    /**
     * Fetched from BandHelper on the first loadData and reused by every later call and by the
     * chart methods.
     */
    private HeartRateManager heartRateManager;
    private ScorHeartBeanItemView progressBar1, progressBar2, progressBar3, progressBar4, progressBar5;
    private LineChart heartChart;

    public static HeartBeatFragment newInstance() {
        Bundle args = new Bundle();
        HeartBeatFragment fragment = new HeartBeatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_heart_beat;
    }

    @Override
    public void initViews(View view) {
        progressBar1 = (ScorHeartBeanItemView) view.findViewById(R.id.progress_1);
        progressBar2 = (ScorHeartBeanItemView) view.findViewById(R.id.progress_2);
        progressBar3 = (ScorHeartBeanItemView) view.findViewById(R.id.progress_3);
        progressBar4 = (ScorHeartBeanItemView) view.findViewById(R.id.progress_4);
        progressBar5 = (ScorHeartBeanItemView) view.findViewById(R.id.progress_5);

        heartChart = (LineChart) view.findViewById(R.id.chart1);


        pie_1 = (ScorePieView) view.findViewById(R.id.pie_1);
        tv_pie_1_info1 = (CommonTextView) view.findViewById(R.id.tv_pie_1_info1);
        tv_pie_1_info2 = (CommonTextView) view.findViewById(R.id.tv_pie_1_info2);


        pie_2 = (ScorePieView) view.findViewById(R.id.pie_2);
        tv_pie_2_info1 = (CommonTextView) view.findViewById(R.id.tv_pie_2_info1);
        tv_pie_2_info2 = (CommonTextView) view.findViewById(R.id.tv_pie_2_info2);
    }

    @Override
    public void initListeners() {

    }

    public void setSettleBean(FinishSettleBean settleBean) {
    }

    @Override
    public void loadData() {
        if (heartRateManager == null) {
            heartRateManager = BandHelper.getInstance(getActivity()).getHeartRateManager();
        }
        // getZoneCounts is read at indexes 0 to 4. The largest count is passed to every bar as a
        // shared maximum; for example, {2,8,4,0,1} gives 8.
        int[] zones = heartRateManager.getZoneCounts();

        int biggest = zones[0];
        for (int i = 1; i < zones.length; i++) {
            if (zones[i] > biggest) {
                biggest = zones[i];
            }
        }
        progressBar1.setZone(0, biggest, zones[0]);
        progressBar2.setZone(1, biggest, zones[1]);
        progressBar3.setZone(2, biggest, zones[2]);
        progressBar4.setZone(3, biggest, zones[3]);
        progressBar5.setZone(4, biggest, zones[4]);
        //chart, pie
        configureChart();

        // Adding 0f forces float division. A peak of 150 against a predicted maximum of 190 gives
        // 0.789, an angle of 284 and the text "78%", since intValue truncates.
        float peakPercent = (0f + heartRateManager.getPeakRate()) / (0f + heartRateManager.getPredictedMaxRate());
        pie_1.setAngle(Float.valueOf(peakPercent * 360).intValue());
        tv_pie_1_info1.setText(String.valueOf(heartRateManager.getPeakRate()));
        tv_pie_1_info2.setText(Float.valueOf(peakPercent * 100).intValue() + "%");

        // Uses the same scaling as the peak pie; for example, an average of 120 against 190 gives
        // 0.632, an angle of 227 and "63%".
        float averagePercent = (0f + heartRateManager.getAverageRate()) / (0f + heartRateManager.getPredictedMaxRate());
        pie_2.setAngle(Float.valueOf(averagePercent * 360).intValue());
        tv_pie_2_info1.setText(String.valueOf(heartRateManager.getAverageRate()));
        tv_pie_2_info2.setText(Float.valueOf(averagePercent * 100).intValue() + "%");
    }

    /**
     * The chart is display-only: touch, drag and scaling are off, X labels and gridlines are
     * hidden, and the right axis is disabled. Data is loaded before animateX, so the animation
     * draws the current rates.
     */
    private void configureChart() {
        heartChart.getDescription().setEnabled(false);

        heartChart.setTouchEnabled(false);
        heartChart.setDragEnabled(false);
        heartChart.setScaleEnabled(false);
        heartChart.setPinchZoom(false);
        heartChart.setDrawGridBackground(false);

        XAxis xAxis = heartChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = heartChart.getAxisLeft();
        leftAxis.setLabelCount(5, true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisLineColor(Color.WHITE);
        // The Y range is fixed from 0 to the predicted maximum, and setLabelCount with force true
        // gives five evenly spaced labels; for 190 these are 0, 47.5, 95, 142.5 and 190.
        leftAxis.setAxisMaximum((float) heartRateManager.getPredictedMaxRate());
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = heartChart.getAxisRight();
        rightAxis.setEnabled(false);


        updateChartData();

        heartChart.getLegend().setEnabled(false);

        heartChart.animateX(1000);

        heartChart.invalidate();
    }

    /**
     * Each rate becomes an entry whose x is its index in the list. If the chart already holds a
     * data set, only its values are replaced and the chart is notified; otherwise a styled set is
     * built.
     */
    private void updateChartData() {
        List<Integer> rates = heartRateManager.getHeartRates();
        List<Entry> values = new ArrayList<Entry>();

        for (int i = 0; i < rates.size(); i++) {
            int rate = rates.get(i);
            values.add(new Entry(i, rate));
        }
        if (heartChart.getData() != null &&
                ((LineData) heartChart.getData()).getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) ((LineData) heartChart.getData()).getDataSetByIndex(0);
            dataSet.setValues(values);
            ((LineData) heartChart.getData()).notifyDataChanged();
            heartChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet;
            dataSet = new LineDataSet(values, "DataSet 1");
            // Cubic Bezier mode with intensity 0.2 smooths the line between samples.
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setCubicIntensity(0.2f);
            dataSet.setDrawCircles(false);
            dataSet.setLineWidth(1.8f);
            dataSet.setCircleRadius(4f);
            dataSet.setCircleColor(Color.WHITE);
            dataSet.setHighLightColor(Color.rgb(244, 117, 117));
            dataSet.setColor(getResources().getColor(R.color.color_yellow_ffc000));
            dataSet.setFillColor(Color.WHITE);
            dataSet.setFillAlpha(100);
            dataSet.setDrawHorizontalHighlightIndicator(false);
            dataSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // The fill baseline sits at -10, just below the axis minimum of 0.
                    return -10;
                }
            });

            // Value labels are switched off, so only the line is drawn.
            LineData lineData = new LineData(dataSet);
            lineData.setValueTextSize((float) SizeUtils.dp2px(20f));
            lineData.setDrawValues(false);
            heartChart.setData(lineData);
        }
    }
}
