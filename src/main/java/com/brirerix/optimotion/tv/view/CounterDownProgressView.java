/*
 * Circular countdown that draws the remaining seconds in the centre, a full track circle and a
 * progress arc that shrinks once per second. Sizes, colours, duration and direction come from XML
 * attributes, and these are read before the paints and the single CountDownTimer are built. The
 * timer's length is therefore fixed at construction. startCountDown resets the arc and starts the
 * timer. Each tick updates secondsLeft and sweepAngle and redraws, and onFinish notifies the
 * listener. A window visibility of GONE cancels the timer.
 */
package com.brirerix.optimotion.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talveno.aifitness.R;

public class CounterDownProgressView extends View {
    /**
     * Whole seconds remaining, taken from the last tick. It stays 0 until a tick arrives.
     */
    private long secondsLeft;
    /**
     * The circle and arc are laid out inside viewWidth x viewHeight from the attributes, not
     * inside the measured size.
     */
    private int viewWidth;
    private int viewHeight;
    private CountDownTimer timer;

    private final int defaultBlue = Color.rgb(66, 145, 241);
    private final int defaultGray = Color.rgb(204, 204, 204);
    private Paint progressPaint;
    /**
     * Arc length in degrees. It is reset to 360 on start and reduced by a fixed integer step on
     * each tick.
     */
    private int sweepAngle;
    private int startAngle;
    private boolean reverse;
    private int progressColor;

    private Paint textPaint;
    private Paint trackPaint;
    private int strokeWidth;
    private int textSize;
    private int trackColor;
    /**
     * Set true by startCountDown and cleared only when the window becomes GONE.
     */
    public boolean running;
    private int durationSeconds;
    private int defaultSize;
    private OnCounterDownFinished finishedListener;

    public CounterDownProgressView(Context context) {
        this(context, null);
    }

    public CounterDownProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterDownProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initPaintsAndTimer(context);
    }

    private void initPaintsAndTimer(Context context) {
        // 60 px is the size measureDimension uses for any spec that is not EXACTLY.
        defaultSize = 60;
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(progressColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/yahei.ttf");
            textPaint.setTypeface(typeface);
        } catch (Exception e) {
        }
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        sweepAngle = 360;
        // The timer is built once, from the attribute duration, and ticks every 1000 ms.
        timer = new CountDownTimer(durationSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = millisUntilFinished / 1000;
                // The step uses integer division. A 10 s duration removes 36 degrees per tick,
                // while 7 s removes 51 degrees (360 / 7 truncated).
                sweepAngle = sweepAngle - 360 / durationSeconds;
                invalidate();
            }

            @Override
            public void onFinish() {
                // With no listener set, finishing only stops the ticks.
                if (finishedListener != null) {
                    finishedListener.onFinished();
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * measure the view size
     */
    private int measureDimension(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY uses the given size. AT_MOST takes the smaller of 60 and the limit, so a limit
        // of 40 gives 40. UNSPECIFIED gives 60.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    public void startCountDown() {
        running = true;
        sweepAngle = 360;
        timer.start();
    }

    public void setOnCounterDownFinished(OnCounterDownFinished listener) {
        finishedListener = listener;
    }

    private void readAttributes(AttributeSet attrs) {
        // The numeric indices are positions in the CounterDownProgressView styleable array and
        // must follow that declaration's attribute order. The defaults are a 10 s duration, a -90
        // degree start (top of the circle), reversed direction, a 3 px stroke, 36 px text and a 60
        // x 60 px box.
        TypedArray typedArray = getResources().
                obtainAttributes(attrs, R.styleable.CounterDownProgressView);
        trackColor = typedArray.
                getColor(8,
                        getResources().getColor(R.color.color_black_50alph_80000000));

        progressColor = typedArray.
                getColor(3,
                        getResources().getColor(R.color.text_color_eee));
        strokeWidth = typedArray.
                getDimensionPixelSize(6, 3);
        textSize = typedArray.
                getDimensionPixelSize(7, 36);
        durationSeconds = typedArray.
                getInt(2, 10);
        startAngle = typedArray.
                getInt(5, -90);
        viewWidth = typedArray.
                getDimensionPixelSize(1, 60);
        viewHeight = typedArray.
                getDimensionPixelSize(0, 60);
        reverse = typedArray.
                getBoolean(4, true);
        typedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = new RectF();
        rect.left = 0f;
        rect.top = 0f;
        rect.right = viewWidth;
        rect.bottom = viewHeight;

        RectF innerRect = new RectF();
        // The arc's rectangle is inset by half the stroke so the stroked arc stays inside the box.
        // For a 60 px box with a 4 px stroke, it spans 2 to 58.
        innerRect.left = 1f * strokeWidth / 2;
        innerRect.top = 1f * strokeWidth / 2;
        innerRect.right = viewWidth - 1f * strokeWidth / 2;
        innerRect.bottom = viewHeight - 1f * strokeWidth / 2;

        //---手动调整使文字居中到圆心
        float fontHeight = textPaint.descent() + textPaint.ascent();
        // The x position is the centre minus half the text width. Ascent is negative, so with an
        // ascent of -30 and a descent of 8 the sum is -22, and the baseline lands 11 px below the
        // centre, which centres the glyphs vertically.
        canvas.drawText(String.valueOf(secondsLeft),
                1f * viewWidth / 2 - textPaint.measureText(String.valueOf(secondsLeft)) / 2,
                1f * viewHeight / 2 - fontHeight / 2, textPaint);

        //---指定大小的圆形轨道
        canvas.drawCircle((rect.right - rect.left) / 2,
                (rect.bottom - rect.top) / 2,
                (rect.right - rect.left - strokeWidth) / 2,
                trackPaint);

        //---转动的指示节点
        if (reverse) {
            // A negative sweep draws counter-clockwise from startAngle, so with the default -90
            // the arc begins at the top and runs left.
            canvas.drawArc(innerRect,
                    startAngle,
                    -sweepAngle,
                    false,
                    progressPaint);
        } else {
            // A positive sweep draws clockwise from startAngle.
            canvas.drawArc(innerRect,
                    startAngle,
                    sweepAngle,
                    false,
                    progressPaint);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only GONE cancels the timer. INVISIBLE leaves it ticking.
        if (visibility == View.GONE) {
            timer.cancel();
            running = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnCounterDownFinished {
        void onFinished();
    }
}
