// Stand-in for the unpublished TvFocusBorder library (com.owen.focus): only the members this app calls.
package com.owen.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

/**
 * A border drawn as a coloured outline just outside the focused view, with a glow (the shadow)
 * fading outwards from it, and a white flash (the shimmer) after each move.
 */
public class ColorFocusBorder extends AbsFocusBorder {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBorderWidth;
    private final int mBorderColor;

    ColorFocusBorder(Context context, Builder builder) {
        super(context, builder);
        mBorderWidth = builder.borderWidth >= 0
                ? TypedValue.applyDimension(builder.borderUnit, builder.borderWidth, context.getResources().getDisplayMetrics())
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        mBorderColor = builder.borderColorRes != 0
                ? context.getResources().getColor(builder.borderColorRes) : Color.WHITE;
        if (mShadowColor == 0) {
            mShadowColor = mBorderColor;
        }
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawBorder(Canvas canvas, RectF frame) {
        float radius = mRoundRadius;
        // Glow: rings from the border outwards, fading out.
        int rings = (int) Math.ceil(mShadowWidth / 2f);
        for (int i = 0; i < rings; i++) {
            float outset = mBorderWidth + i * 2f + 1f;
            int alpha = (int) (0x60 * (1f - (float) i / rings));
            mPaint.setStrokeWidth(2f);
            mPaint.setColor(Color.argb(alpha, Color.red(mShadowColor), Color.green(mShadowColor), Color.blue(mShadowColor)));
            mRect.set(frame);
            mRect.inset(-outset, -outset);
            canvas.drawRoundRect(mRect, radius + outset, radius + outset, mPaint);
        }
        float half = mBorderWidth / 2f;
        mRect.set(frame);
        mRect.inset(-half, -half);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, radius + half, radius + half, mPaint);
        if (mShimmer > 0f) {
            mPaint.setColor(Color.argb((int) (0xB0 * mShimmer), 255, 255, 255));
            canvas.drawRoundRect(mRect, radius + half, radius + half, mPaint);
        }
    }

    /** Border colour and width on top of the shared settings. */
    public static class Builder extends AbsFocusBorder.Builder {
        float borderWidth = -1;
        int borderUnit = TypedValue.COMPLEX_UNIT_PX;
        int borderColorRes;

        /** Border width in px. */
        public Builder borderWidth(float width) {
            borderUnit = TypedValue.COMPLEX_UNIT_PX;
            borderWidth = width;
            return this;
        }

        public Builder borderWidth(int unit, float width) {
            borderUnit = unit;
            borderWidth = width;
            return this;
        }

        public Builder borderColorRes(int colorRes) {
            borderColorRes = colorRes;
            return this;
        }

        @Override
        protected AbsFocusBorder create(Context context) {
            return new ColorFocusBorder(context, this);
        }
    }
}
