/*
 * Holds the shape, stroke and state-color data for a view with rounded or circular clipping.
 * readAttributes must run first because it allocates bounds, path, clipRegion and paint. setSize
 * then rebuilds the outline from the view size and padding. draw masks what the view has already
 * drawn to that outline and paints the stroke. updateStateColor picks the stroke color for an
 * RCImageView's current states.
 */
package com.brirerix.optimotion.tv.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.talveno.aifitness.R;

import java.util.ArrayList;

public class RCHelper {

    /**
     * Full view size, set by setSize; the padded rectangle used for the shape is computed locally
     * in updatePath.
     */
    public RectF bounds;
    /**
     * Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects.
     */
    public float cornerRadii[];
    public boolean dirty;

    /**
     * The clip outline, reset and rebuilt by every updatePath call.
     */
    public Path path;
    /**
     * The area of path limited to the padded rectangle, rebuilt with the path.
     */
    public Region clipRegion;

    public boolean circle = false;

    // 描边
    public Paint paint;
    public int strokeColor;
    /**
     * Stroke width in pixels; 0 skips the stroke passes in draw.
     */
    public int strokeWidth;

    public boolean checkable;

    public OnCheckedChangeListener checkedChangeListener;
    /**
     * Null when the attribute is absent, in which case both stroke colors fall back to white.
     */
    public ColorStateList colorStateList;
    /**
     * Fallback passed to getColorForState when no state in the list matches.
     */
    public int defaultColor;


    public RCHelper() {
        cornerRadii = new float[8];
    }


    /**
     * Attributes are read by position within R.styleable.RCAttrs.
     */
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);

        circle = a.getBoolean(1, false);

        colorStateList = a.getColorStateList(7);

        if (colorStateList != null) {
            strokeColor = colorStateList.getDefaultColor();
            defaultColor = colorStateList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultColor = Color.WHITE;
        }

        strokeWidth = a.getDimensionPixelSize(8, 0);

        checkable = a.getBoolean(0, false);

        int radius = a.getDimensionPixelSize(2, 0);
        // Each corner defaults to the shared radius: shared 10 with the top-left set to 20 gives
        // cornerRadii {20,20,10,10,10,10,10,10}.
        int leftTopRadius = a.getDimensionPixelSize(5, radius);
        int rightTopRadius = a.getDimensionPixelSize(6, radius);
        int leftBottomRadius = a.getDimensionPixelSize(3, radius);
        int rightBottomRadius = a.getDimensionPixelSize(4, radius);

        // All values are copied into fields or locals first, so recycling here loses nothing.
        a.recycle();

        cornerRadii[0] = leftTopRadius;
        cornerRadii[1] = leftTopRadius;
        cornerRadii[2] = rightTopRadius;
        cornerRadii[3] = rightTopRadius;
        cornerRadii[4] = rightBottomRadius;
        cornerRadii[5] = rightBottomRadius;
        cornerRadii[6] = leftBottomRadius;
        cornerRadii[7] = leftBottomRadius;

        bounds = new RectF();
        path = new Path();
        clipRegion = new Region();
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
    }

    /**
     * Requires readAttributes to have run, since bounds is allocated there.
     */
    public void setSize(View view, int width, int height) {
        bounds.set(0, 0, width, height);
        updatePath(view);
    }

    /**
     * Width and height come from the field bounds, while the local bounds shadows it with the
     * padded rectangle.
     */
    public void updatePath(View view) {
        final int w = (int) bounds.width();
        final int h = (int) bounds.height();

        final RectF bounds = new RectF();
        bounds.left = view.getPaddingLeft();
        bounds.top = view.getPaddingTop();
        bounds.right = w - view.getPaddingRight();
        bounds.bottom = h - view.getPaddingBottom();

        path.reset();
        if (circle) {
            // The radius is half the shorter padded side, but the center uses the full view size:
            // 200x100 with no padding gives radius 50 at (100, 50).
            float radius = bounds.width() >= bounds.height() ? bounds.height() : bounds.width();
            radius /= 2;
            PointF center = new PointF(w/2, h/2);

            if (Build.VERSION.SDK_INT <= 27) {
                path.addCircle(center.x, center.y, radius, Path.Direction.CW);
                path.moveTo(0, 0);
                path.moveTo(w, h);
            } else {
                float top = center.y - radius;
                path.moveTo(bounds.left, top);
                path.addCircle(center.x, top + radius, radius, Path.Direction.CW);
            }
        } else {
            path.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        }

        // Limits the region to the padded rectangle so clipRegion covers only the inside of the
        // shape.
        Region clip = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        clipRegion.setPath(path, clip);
    }


    final static PorterDuffXfermode CLEAR_XFER = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);// 删除覆盖区域
    final static PorterDuffXfermode MIN_XFER = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);// 交集区域保留，其余区域删除
    final static PorterDuffXfermode NORMAL_XFER = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);// 叠加绘制效果

    /**
     * Expects the view content already on the canvas. The first stroke pass erases a band 2 *
     * strokeWidth wide centered on the outline; the second paints strokeColor at that same width,
     * since the width is not reset. The masking below then removes the outer half, so a width of 3
     * leaves a 3 px border inside the shape.
     */
    public void draw(Canvas canvas) {
        if (strokeWidth > 0) {
            paint.setXfermode(CLEAR_XFER);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setXfermode(NORMAL_XFER);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        // Up to API 27, DST_IN with the filled path keeps only the inside. Newer versions erase
        // the full view rectangle minus the path with DST_OUT instead.
        if (Build.VERSION.SDK_INT <= 27) {
            paint.setXfermode(MIN_XFER);
            canvas.drawPath(path, paint);
        } else {
            paint.setXfermode(CLEAR_XFER);
            final Path inversePath = new Path();

            // 注意这里的Rect是绘制view的宽高, 而不是图片本身的宽高
            inversePath.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
            inversePath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(inversePath, paint);
        }
    }

    /**
     * 更新边框颜色
     */
    public void updateStateColor(View view) {


        if (view instanceof RCImageView) {
            ArrayList<Integer> stateList = new ArrayList();
            stateList.add(android.R.attr.state_checkable);
            if (((Checkable) view).isChecked()) {
                stateList.add(android.R.attr.state_checked);
            }
            if (view.isEnabled()) {
                stateList.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                stateList.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                stateList.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                stateList.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                stateList.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                stateList.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                stateList.add(android.R.attr.state_window_focused);
            }
            if (colorStateList != null && colorStateList.isStateful()) {
                int[] states = new int[stateList.size()];
                for (int i = 0; i < stateList.size(); i++) {
                    states[i] = stateList.get(i);
                }
                int color = colorStateList.getColorForState(states, defaultColor);
                ((RCImageView) view).setStrokeColor(color);
            }

        }
    }


    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }


}
