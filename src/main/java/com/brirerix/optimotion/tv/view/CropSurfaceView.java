/*
 * Frame that hosts one SurfaceView. It sizes the surface to a source aspect ratio at the frame's
 * width, then scales it so its height matches the frame, and clips drawing to a rounded rectangle.
 * aspectRatio is set only in setSourceSize, so the 640 x 480 field defaults do not feed the layout
 * until that method runs.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class CropSurfaceView extends FrameLayout {
    private int radius;
    private int sourceWidth = 640;
    private int sourceHeight = 480;
    private float aspectRatio;
    private SurfaceView surfaceView;

    public CropSurfaceView(@NonNull Context context) {
        super(context);
        initSurface();
    }

    public CropSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public CropSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // The clip is rebuilt on every draw from the current size and radius. setRadius does not
        // invalidate, so a new radius appears only at the next draw.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                radius, radius, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
    }

    private void initSurface() {
        // FrameLayout skips onDraw by default. Clearing willNotDraw lets the rounded clipping in
        // onDraw run.
        setWillNotDraw(false);
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a source 640 wide and 480 high gives a ratio of 0.75. An 800 px wide frame then
        // gives targetH 600, and a 450 px high frame gives a scale of 0.75. Scaling about the
        // default centre pivot shows the surface at 600 x 450.
        int targetH = (int) (getMeasuredWidth() * aspectRatio);
        LayoutParams params = new LayoutParams(getMeasuredWidth(), targetH);
        params.gravity = Gravity.CENTER_VERTICAL;
        surfaceView.setLayoutParams(params);
        //转为浮点再相除，避免整除丢失精度
        float scale = (getMeasuredHeight() + 0f) / (targetH + 0f);
        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
    }

    /**
     * The height comes first and the width second. The ratio is height divided by width, computed
     * in float.
     */
    public void setSourceSize(int height, int width) {
        sourceHeight = height;
        sourceWidth = width;
        this.aspectRatio = (sourceHeight + 0f) / (sourceWidth + 0f);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
