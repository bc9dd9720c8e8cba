/*
 * Ring progress view. Setters clamp progress to 0..max and invalidate, and onDraw rebuilds the
 * ring rectangle from the current size each time. It draws the full ring, the done arc over it,
 * and the text last.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brirerix.optimotion.tv.view.utils.DonutPrgressUtil;

/**
 * Ring progress: a faint full ring, the done part drawn over it clockwise from 12 o'clock, and an
 * optional text in the middle.
 */
public class DonutProgress extends View {

    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final float strokeWidth;

    private int max = 100;
    private float progress;
    private String text;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The ring is 4 dp thick, and the text is 18 sp.
        strokeWidth = DonutPrgressUtil.dpToPx(getResources(), 4);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(0x4DFFFFFF);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        // Round caps make the ends of the done arc rounded.
        finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        finishedPaint.setColor(0xFF2EE59D);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DonutPrgressUtil.spToPx(getResources(), 18));
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, so max stays positive and the sweep never divides
        // by zero. Progress is clamped again to the new max.
        if (max > 0) {
            this.max = max;
            setProgress(progress);
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamped to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        // Insetting by half the stroke keeps the whole stroke inside the padding box, because
        // strokes are centred on the path.
        ring.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(ring, unfinishedPaint);
        // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise: progress 25 of 100
        // gives 90 degrees, reaching 3 o'clock.
        canvas.drawArc(ring, -90f, 360f * progress / max, false, finishedPaint);
        if (!TextUtils.isEmpty(text)) {
            // Ascent is negative, so this centres the glyphs vertically: with ascent -20 and
            // descent 5, the baseline goes at centerY + 7.5.
            float y = ring.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, ring.centerX(), y, textPaint);
        }
    }
}
