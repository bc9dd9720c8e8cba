/*
 * Draws a rounded progress bar, horizontal or vertical by attribute, as a background pill with a
 * fill whose length follows a ratio. setRatio clamps its input to 0..1 and stores it as a
 * percentage. It sets the value at once or through a ValueAnimator that raises it from 0.
 * onMeasure works out the bar's length and thickness, and onDraw turns the stored percentage into
 * a fill length. Size and radius start at zero, so a visible bar needs a measure pass before
 * drawing.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.ValueAnimatorUtil;

public class ScoreProgressView extends View {
    private static int ORIENTATION_VERTICAL = 1, ORIENTATION_HORIZONTAL = 0;

    public int backgroundColor, fillColor;
    public Paint paint = new Paint();
    private int size;
    private int halfSize;
    public int radius;
    /**
     * Progress as a percentage from 0 to 100, not the 0..1 fraction passed to setRatio.
     */
    private float ratio;
    private int orientation;
    private int padding;
    private boolean spareFlagA;
    private boolean spareFlagB;
    private float spareFloatA, spareFloatB;
    public float progressLength;
    /**
     * Length along the bar that the fill may cover; set in onMeasure.
     */
    private float usableLength;

    private ValueAnimator animator;

    private boolean animated;

    public ScoreProgressView(Context context) {
        this(context, null);
    }

    public ScoreProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreProgress);

        orientation = typedArray.getInt(2, ORIENTATION_HORIZONTAL);

        padding = (int) typedArray.getDimension(0, 0);

        fillColor = typedArray.getColor(1, Color.GREEN);

        backgroundColor = typedArray.getColor(3, Color.GRAY);
        typedArray.recycle();

        animated = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size is the length along the bar's axis and halfSize is half its thickness, so a
        // horizontal bar of 400 × 20 gives size 400 and halfSize 10.
        if (orientation == ORIENTATION_VERTICAL) {
            size = getMeasuredHeight();
            halfSize = getMeasuredWidth() / 2;
        } else {
            size = getMeasuredWidth();
            halfSize = getMeasuredHeight() / 2;
        }

        // The fill is inset by the padding, so with halfSize 10 and padding 2 its corner radius is
        // 8 and its thickness 16.
        radius = halfSize - padding;

        // 可用长度去掉padding
        usableLength = size - padding;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 首先画背景
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        // Example: a usableLength of 396 and a ratio of 50 give a fill length of 198.
        progressLength = (float) usableLength * ratio / 100;

        if (orientation == ORIENTATION_HORIZONTAL) {
            // 背景
            canvas.drawRoundRect(new RectF(0, 0, size, halfSize * 2), halfSize, halfSize, paint);

            // 填充色块
            paint.setColor(fillColor);
            //起始x
            int startX = padding;
            //起始y
            int startY = padding;
            //结束x
            float endX = progressLength;
            //结束y
            int endY = startY + radius * 2;

            // The fill runs from the padding to progressLength, both measured from the left edge.
            canvas.drawRoundRect(new RectF(startX, startY, endX, endY), radius, radius, paint);

        } else {
            canvas.drawRoundRect(new RectF(0, 0, halfSize * 2, size), halfSize, halfSize, paint);

            paint.setColor(fillColor);
            //起始x
            int startX = padding;
            //起始y
            float startY = size - progressLength;
            //结束x
            int endX = startX + radius * 2;
            //结束y
            int endY = size - padding;

            canvas.drawRoundRect(new RectF(startX, startY, endX, endY), radius, radius, paint);

        }

    }


    /**
     * Returns the stored percentage, e.g. 42.0 after setRatio(0.42f).
     */
    public double getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        if (ratio < 0) {
            ratio = 0;
        }
        if (ratio > 1) {
            ratio = 1;
        }
        // Input was clamped first, so 0.42 becomes 42 and 1.5 becomes 100.
        this.ratio = ratio * 100;

        if (animated && this.ratio > 0) {
            ValueAnimatorUtil.ensureAnimationScale();
            animator = ValueAnimator.ofFloat(0, this.ratio);
            // Twenty milliseconds per percentage point, so a full bar animates over 2000 ms.
            animator.setDuration((long) (20 * this.ratio));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ScoreProgressView.this.ratio = (float) animation.getAnimatedValue();
                    System.out.println("mRatio "+ScoreProgressView.this.ratio);
                    invalidate();
                }
            });

            animator.start();

        } else {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null) {
            animator.cancel();
        }
    }
}
