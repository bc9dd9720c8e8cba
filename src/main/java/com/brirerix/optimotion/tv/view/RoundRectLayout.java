/*
 * Clips this RelativeLayout, including its background and children, to a rounded rectangle whose
 * rounded corners are picked by a mode constant. The outline is a cached Path that updatePath
 * rebuilds only when the width, height, radius or mode changes. draw() applies the clip around the
 * normal drawing, and MODE_NONE skips clipping entirely.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * des: 圆角的RelativeLayout
 */
public class RoundRectLayout extends RelativeLayout {
    public final static int MODE_NONE = 0;
    public final static int MODE_ALL = 1;
    public final static int MODE_LEFT = 2;
    public final static int MODE_TOP = 3;
    public final static int MODE_RIGHT = 4;
    public final static int MODE_BOTTOM = 5;
    /**
     * Radius in pixels applied to each rounded corner; init sets it to 30 by default.
     */
    private int cornerRadius;
    private Path path;
    /**
     * Size and radius the path was last built for; updatePath rebuilds only when one of them
     * differs from the current value.
     */
    private int cachedWidth, cachedHeight, cachedRadius;
    private int roundMode = MODE_ALL;

    public RoundRectLayout(Context context) {
        super(context);
        init();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Installs a fixed ColorDrawable background, creates the single reusable Path and applies the
     * default 30 px radius before any draw runs.
     */
    private void init() {
        setBackgroundDrawable(new ColorDrawable(0x33FF0000));
        path = new Path();
        path.setFillType(Path.FillType.WINDING);
        setCornerRadius(30);
    }

    /**
     * 设置圆角模式
     * 0: MODE_NONE ，1: MODE_ALL，2:MODE_LEFT，3:MODE_TOP，
     * 4:MODE_RIGHT，5:MODE_BOTTOM
     *
     * @param roundMode
     */
    public void setRoundMode(int roundMode) {
        this.roundMode = roundMode;
        // The mode is not one of the cached values, so a width of -1, which no laid-out view has,
        // forces updatePath to rebuild on the next draw even if size and radius are unchanged.
        cachedWidth = -1;
    }

    /**
     * 设置圆角半径，单位像素
     *
     * @param cornerRadius
     */
    public void setCornerRadius(int cornerRadius) {
        // Does not invalidate; the new radius takes effect on the next draw, because updatePath
        // sees cachedRadius differ and rebuilds.
        this.cornerRadius = cornerRadius;
    }

    private void updatePath() {
        int w = getWidth();
        int h = getHeight();
        // A 400x200 view drawn twice with the same radius and mode passes this check once and
        // reuses the path on the second draw.
        if (w != cachedWidth || h != cachedHeight || cachedRadius != cornerRadius) {
            cachedWidth = w;
            cachedHeight = h;
            cachedRadius = cornerRadius;

            // 更新圆角矩形
            path.reset();
            switch (roundMode) {
                case MODE_ALL:
                    path.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                    break;
                case MODE_LEFT:
                    // The eight values are x,y radius pairs in the order top-left, top-right,
                    // bottom-right, bottom-left, so this rounds only the two left corners.
                    path.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight),
                            new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius},
                            Path.Direction.CW);
                    break;
                case MODE_TOP:
                    path.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight),
                            new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0},
                            Path.Direction.CW);
                    break;
                case MODE_RIGHT:
                    path.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight),
                            new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0},
                            Path.Direction.CW);
                    break;
                case MODE_BOTTOM:
                    path.addRoundRect(new RectF(0, 0, cachedWidth, cachedHeight),
                            new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                            Path.Direction.CW);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundMode != MODE_NONE) {
            // The clip must be undone after drawing, so the canvas state is saved first and
            // restored to this count; otherwise the clip would leak into siblings drawn later on
            // the same canvas.
            int saveCount = canvas.save();
            updatePath();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }
}
