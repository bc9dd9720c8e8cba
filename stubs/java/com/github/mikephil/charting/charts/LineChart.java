// Stand-in for the unpublished MPAndroidChart library (com.github.mikephil.charting): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the lines of its {@link LineData}: each data set's entries joined straight or as a cubic
 * curve, optional circles at the points and values above them, a left axis with its labels and
 * the x axis line. animateX reveals the lines from left to right. Touch gestures are not offered.
 */
public class LineChart extends View implements LineDataProvider {
    private final Description mDescription = new Description();
    /**
     * The description and legend are kept for their setters but are never drawn here. The library
     * draws both by default.
     */
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is never drawn here. The library draws it unless it is disabled.
     */
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Path mPath = new Path();
    private LineData mData;
    private float mPhaseX = 1f;
    private boolean mTouchEnabled = true;
    /**
     * The drag, scale and pinch-zoom flags are stored, but no gesture reads them. The library pans
     * and zooms with them.
     */
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    /**
     * This stub starts with the grid background on. The library leaves it off unless
     * setDrawGridBackground(true) is called.
     */
    private boolean mDrawGridBackground = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mAxisPaint.setStrokeWidth(dp(1));
        mTextPaint.setTextSize(dp(10));
        mGridPaint.setColor(Color.rgb(240, 240, 240));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events only pass to View here. The library's touch listener handles highlighting,
        // dragging and zooming.
        return mTouchEnabled && super.onTouchEvent(event);
    }

    public void setData(LineData data) {
        mData = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /** Call after the data changed: the chart is drawn again with the new bounds. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    /** Reveals the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            mPhaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        mPhaseX = 0f;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + dp(8);
        float top = getPaddingTop() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(8);
        boolean hasData = mData != null && mData.getEntryCount() > 0;
        float yMin = mAxisLeft.getAxisMinimum(hasData ? mData.getYMin() : 0f);
        float yMax = mAxisLeft.getAxisMaximum(hasData ? mData.getYMax() : 1f);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += mTextPaint.measureText(formatLabel(yMax)) + dp(6);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        if (mDrawGridBackground) {
            canvas.drawRect(left, top, right, bottom, mGridPaint);
        }
        drawLeftAxis(canvas, left, top, bottom, yMin, yMax);
        // Only the x axis line is drawn here. There are no x labels or vertical grid lines, which
        // the library draws by default.
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mXAxis.getAxisLineColor());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, y, right, y, mAxisPaint);
        }
        if (!hasData) {
            return;
        }
        float xMin = mXAxis.getAxisMinimum(mData.getXMin());
        float xMax = mXAxis.getAxisMaximum(mData.getXMax());
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax - yMin;
        for (ILineDataSet set : mData.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            if (count == 0) {
                continue;
            }
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = left + (e.getX() - xMin) / xRange * (right - left);
                ys[i] = bottom - (e.getY() - yMin) / yRange * (bottom - top);
            }
            drawDataSet(canvas, set, xs, ys);
        }
    }

    private void drawLeftAxis(Canvas canvas, float left, float top, float bottom, float yMin, float yMax) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mAxisPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, mAxisPaint);
        }
        int labels = mAxisLeft.getLabelCount();
        mTextPaint.setColor(mAxisLeft.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        // Labels are spaced evenly from yMin to yMax; for example, 0..100 with 6 labels gives 0,
        // 20, 40, 60, 80, 100. The library instead picks rounded steps.
        for (int i = 0; i < labels; i++) {
            float value = yMin + (yMax - yMin) * i / (labels - 1);
            float y = bottom - (bottom - top) * i / (labels - 1);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mAxisPaint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, getWidth() - getPaddingRight(), y, mAxisPaint);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                canvas.drawText(formatLabel(value), left - dp(4), y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }

    /**
     * Values are rounded to whole numbers, so 2.6 shows as 3. The library's default formatter can
     * keep decimals.
     */
    private static String formatLabel(float value) {
        return String.valueOf(Math.round(value));
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] xs, float[] ys) {
        LineDataSet lineSet = set instanceof LineDataSet ? (LineDataSet) set : null;
        int color = lineSet != null ? lineSet.getColor() : Color.BLACK;
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(dp(lineSet != null ? lineSet.getLineWidth() : 1f));
        mPath.reset();
        mPath.moveTo(xs[0], ys[0]);
        boolean cubic = lineSet != null && lineSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        float intensity = lineSet != null ? lineSet.getCubicIntensity() : 0.2f;
        for (int i = 1; i < xs.length; i++) {
            if (cubic) {
                int prev = Math.max(i - 2, 0);
                int next = Math.min(i + 1, xs.length - 1);
                float c1x = xs[i - 1] + (xs[i] - xs[prev]) * intensity;
                float c1y = ys[i - 1] + (ys[i] - ys[prev]) * intensity;
                float c2x = xs[i] - (xs[next] - xs[i - 1]) * intensity;
                float c2y = ys[i] - (ys[next] - ys[i - 1]) * intensity;
                mPath.cubicTo(c1x, c1y, c2x, c2y, xs[i], ys[i]);
            } else {
                mPath.lineTo(xs[i], ys[i]);
            }
        }
        canvas.drawPath(mPath, mLinePaint);
        if (lineSet != null && lineSet.isDrawCirclesEnabled()) {
            Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
            circle.setColor(lineSet.getCircleColor());
            for (int i = 0; i < xs.length; i++) {
                canvas.drawCircle(xs[i], ys[i], dp(lineSet.getCircleRadius()), circle);
            }
        }
        if (mData.isDrawValuesEnabled()) {
            mTextPaint.setColor(color);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float oldSize = mTextPaint.getTextSize();
            mTextPaint.setTextSize(mData.getValueTextSize());
            for (int i = 0; i < xs.length; i++) {
                canvas.drawText(formatLabel(set.getEntryForIndex(i).getY()), xs[i], ys[i] - dp(5), mTextPaint);
            }
            mTextPaint.setTextSize(oldSize);
        }
    }
}
