/*
 * Draws a pie gauge: a filled wedge swept clockwise from the top by angle degrees, inside a
 * circular border. The constructor reads the radius, colour, border width and starting angle from
 * attributes and builds one shared Paint and the arc bounds. onMeasure then fixes the view to a
 * square of twice the radius. The setters keep the paint and bounds in step with the fields before
 * redrawing. setAngle can instead run a ValueAnimator that raises the angle from 0, and detaching
 * cancels it.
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

public class ScorePieView extends View {
    private Paint paint;
    // 半径
    private int radius;
    // 颜色
    private int color;
    // 绘制扇形的起始角度
    private int startAngle;
    // 边框宽度
    private int borderWidth;

    private ValueAnimator animator;

    /**
     * Sweep of the wedge in degrees; 360 fills the whole circle.
     */
    private int angle;

    /**
     * Oval for drawArc, kept 2 × radius square so it matches the measured size.
     */
    private RectF bounds;

    private boolean animated;

    public ScorePieView(Context context) {
        this(context, null);
    }

    public ScorePieView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScorePieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TvScorePie);
        //半径
        radius = (int) typedArray.getDimension(3, 30f);
        //颜色
        color = typedArray.getColor(2, Color.GREEN);
        //边框宽度
        borderWidth = (int) typedArray.getDimension(1, 4f);
        // 初始角度
        angle = typedArray.getInt(0, 0);
        typedArray.recycle();
        // 从顶部开始绘制
        startAngle = 270;

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);

        bounds = new RectF(0, 0, 2 * radius, 2 * radius);

        animated = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = radius * 2;
        int height = radius * 2;
        // The parent's specs are ignored, so the view is always exactly 2 × radius square; a
        // radius of 30 gives 60 × 60.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 首先画扇形
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(bounds, startAngle, angle, true, paint);
        // 画边框
        paint.setStyle(Paint.Style.STROKE);
        // A stroke straddles its path, so centring at radius and shrinking by half the border
        // keeps the whole ring inside the bounds; a width of 4 gives a path radius of radius − 2.
        canvas.drawCircle(radius, radius, radius - borderWidth / 2, paint);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        bounds.set(0, 0, 2 * radius, 2 * radius);
        // The measured size depends on radius, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        paint.setStrokeWidth(width);
        invalidate();
    }


    public void setAngle(int angle) {

        this.angle = angle;

        if (animated && this.angle > 0) {
            ValueAnimatorUtil.ensureAnimationScale();
            animator = ValueAnimator.ofInt(0, this.angle);
            // Ten milliseconds per degree, so a 90-degree wedge grows over 900 ms.
            animator.setDuration(10 * this.angle);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ScorePieView.this.angle = (int) animation.getAnimatedValue();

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
            // Stops further update callbacks from invalidating a view that has left the window.
            animator.cancel();
        }
    }
}
