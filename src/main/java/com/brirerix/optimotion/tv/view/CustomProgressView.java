/*
 * Horizontal slider drawn from bitmaps: a background, a filled bar up to the thumb and a round
 * thumb image. Progress is held in ratio as a percentage from 0 to 100. setRatio takes a fraction
 * from 0 to 1, setProgress takes a percentage, and getRatio returns the percentage. D-pad left and
 * right move it by one percent and touch drags set it from the finger position, unless lock() was
 * called. After user input the listener receives the new percentage 500 ms later, and until then
 * setProgress is ignored so external updates do not overwrite the choice.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CustomProgressView extends View {

    private static final int MSG_PROGRESS = 1;
    private RectF bounds;
    public Paint paint;
    public int barRadius;
    public int activeColor;
    private final int viewHeight;
    public int thumbRadius;
    private final int thumbOffset;
    private final int leftPadding;
    public float thumbX;
    private RectF thumbRect;
    private Bitmap thumbBitmap;
    private Bitmap bgBitmap;

    private float downX;
    private float downY;
    private boolean dragging;
    private double ratio;
    private int trackWidth;
    private float thumbInset;
    private boolean locked;
    private OnChangeListener changeListener;
    private boolean canUpdate = true;
    /**
     * The no-argument Handler uses the constructing thread's looper. The message carries the
     * percentage boxed as a Double and is only sent when a listener is set. canUpdate is restored
     * after the listener runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS) {
                changeListener.onChanged((Double) msg.obj);
                canUpdate = true;
            }
        }
    };


    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activeColor = context.getResources().getColor(R.color.color_green_1ece9b);
        barRadius = SizeUtils.dp2px(6.0F);
        viewHeight = SizeUtils.dp2px(28.0F);
        thumbRadius = SizeUtils.dp2px(12.0F);// 圆球半径
        thumbOffset = SizeUtils.dp2px(2.0F);
        thumbInset = SizeUtils.dp2px(5.0F);  // 裁剪去球的边缘
        leftPadding = SizeUtils.dp2px(7.0F);// 左边的 padding, 被切掉的

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        thumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.user_schedule_circle_icon);
        thumbRect = new RectF();
        loadBgBitmap();
    }

    private void loadBgBitmap() {
        bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.buttom_loading_alphabg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 28 dp whatever the parent asks, while the width spec is
        // passed through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The track excludes the padding on both sides. A 314 px width with 7 px padding gives
        // 300.
        trackWidth = viewWidth - leftPadding * 2;
        // bounds is created only on the first measure and is resized by onDraw on every draw.
        if (bounds == null) {
            bounds = new RectF(0, 0, viewWidth, viewHeight);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (locked) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // getRatio is a percentage, so dividing by 100 gives the fraction setRatio
                // expects. For example, 50 becomes 0.5 - 0.01 = 0.49, which is stored as 49, and
                // setRatio clamps the result at 0 and 1.
                setRatio(getRatio() / 100 - 0.01);
                if (changeListener != null) {
                    notifyChangeDelayed();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setRatio(getRatio() / 100 + 0.01);
                if (changeListener != null) {
                    notifyChangeDelayed();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void notifyChangeDelayed() {
        canUpdate = false;
        // Dropping any pending message means rapid presses deliver only the last value, 500 ms
        // after the final one.
        handler.removeMessages(MSG_PROGRESS);
        final Message msg = Message.obtain();
        msg.what = MSG_PROGRESS;
        msg.obj = getRatio();
        handler.sendMessageDelayed(msg, 500);//延时500ms避免抖动
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getMeasuredWidth(), viewHeight);
        canvas.drawBitmap(getBgbitMap(), null, bounds, paint);
        //绘制已播放的线条
        paint.setColor(activeColor);
        // The thumb centre is barRadius plus the ratio's share of the track minus both bar radii.
        // With barRadius 12, trackWidth 300 and ratio 50, this gives 12 + 276 * 0.5 = 150.
        thumbX = (float) (barRadius + (trackWidth - barRadius * 2) * ratio / 100);
        // The active bar runs from the left padding to the thumb centre, centred vertically and
        // raised by thumbOffset.
        thumbRect.left = leftPadding;
        thumbRect.top = (viewHeight - barRadius * 2) / 2 - thumbOffset;
        thumbRect.right = thumbX;
        thumbRect.bottom = thumbRect.top + barRadius * 2;

        canvas.drawRoundRect(thumbRect, barRadius, barRadius, paint);

        //绘制可拖动的按钮
        thumbRect.left = thumbX - thumbRadius + thumbInset;
        thumbRect.top = (viewHeight - thumbRadius * 2) / 2 - thumbOffset;
        thumbRect.right = thumbRect.left + thumbRadius * 2;
        thumbRect.bottom = thumbRect.top + thumbRadius * 2;

        // The thumb image fills a square of side 2 * thumbRadius around the thumb centre, shifted
        // right by thumbInset and raised by thumbOffset.
        canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
    }

    private Bitmap getBgbitMap() {
        if (bgBitmap == null) loadBgBitmap();
        return bgBitmap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (locked) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    thumbX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The horizontal distance is measured from thumbX, which holds the previous
                    // event's x, and is compared with the vertical distance from the down point.
                    if (!dragging && Math.abs(thumbX - event.getX()) > Math.abs(downY - event.getY())) {
                        dragging = true;
                    }
                    // This is asked on every move so that an enclosing scrolling parent does not
                    // take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    thumbX = event.getX();
                    updateRatioFromThumb();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    return true;
                // Recomputes the ratio from the last x and schedules the listener, then falls
                // through to return true.
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    updateRatioFromThumb();
                    if (changeListener != null) {
                        notifyChangeDelayed();
                    }
            }
            return true;
        }
    }

    private void updateRatioFromThumb() {
        // thumbX is clamped to the range thumbRadius to trackWidth - thumbRadius and then mapped
        // linearly to 0 to 100. With trackWidth 300 and thumbRadius 24, x = 150 gives (150 - 24) *
        // 100 / 252 = 50.
        if (thumbX < thumbRadius) {
            thumbX = thumbRadius;
        }
        if (thumbX > trackWidth - thumbRadius) {
            thumbX = trackWidth - thumbRadius;
        }
        ratio = Math.abs((thumbX - thumbRadius) * 100.0F / (trackWidth - thumbRadius * 2));
        invalidate();
    }


    public double getRatio() {
        return ratio;
    }

    public String getRatioString() {
        String percent;
        // Values strictly between 0 and 1 keep one decimal, truncated, so 0.57 gives "0.5%". Other
        // values are cast to int, so 42.9 gives "42%" and 0 gives "0%".
        if (ratio > 0 && ratio < 1) {
            BigDecimal bigDecimal = new BigDecimal(ratio);
            percent = bigDecimal.setScale(1, RoundingMode.DOWN) + "%";//不四舍五入
        } else {
            percent = (int) ratio + "%";
        }
        return percent;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    public void setRatio(double ratio) {
        // The fraction is clamped to the range 0 to 1 and stored as a percentage, so 0.25 is
        // stored as 25.
        if (ratio < 0) {
            ratio = 0;
        }
        if (ratio > 1) {
            ratio = 1;
        }
        this.ratio = ratio * 100;
        invalidate();
    }

    /**
     * Nothing in this class clears locked, so key and touch input stay disabled after this call.
     */
    public void lock() {
        locked = true;
    }

    public void setProgress(double progress) {
        // Ignored while a user change is waiting to be sent to the listener. The percentage is
        // divided by 100 because setRatio takes a fraction.
        if (canUpdate) {
            setRatio(progress / 100);
        }
    }

    public void setSecondaryProgress(int bufferedValue) {

    }

    public interface OnChangeListener {
        void onChanged(double ratio);
    }

}
