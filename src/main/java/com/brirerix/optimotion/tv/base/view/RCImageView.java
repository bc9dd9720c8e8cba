/*
 * ImageView that draws itself into an offscreen layer, lets RCHelper draw over that layer, then
 * composites the result. The helper gets its attributes at construction and its size on each size
 * change. Checkable state is kept here, and each change refreshes the drawable state so that the
 * helper can recolour.
 */
package com.brirerix.optimotion.tv.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView clipped to a round rectangle or circle with an optional border (attributes RCAttrs,
 * read by RCHelper). The border colour may follow the view state (focused, checked ...).
 */
public class RCImageView extends ImageView implements Checkable {

    private final RCHelper helper = new RCHelper();
    private boolean checked;

    public RCImageView(Context context) {
        this(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper must read its attributes before the first size change or draw uses them.
        helper.readAttributes(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper is told every new size, so its shapes follow the view's bounds.
        helper.setSize(this, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer covers the whole view, so the helper's drawing acts on the image just drawn
        // and not on what lies beneath the view.
        canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null);
        super.draw(canvas);
        helper.draw(canvas);
        // restore merges the layer back onto the canvas, and it must pair with saveLayer.
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Also called from the ImageView constructor, before the helper exists.
        if (helper != null) {
            helper.updateStateColor(this);
        }
    }

    public void setStrokeColor(int color) {
        // The field is written directly, so invalidate is needed for the next draw to use the new
        // colour.
        helper.strokeColor = color;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Nothing happens when the state does not change, so the listener fires only on real
        // changes.
        if (this.checked != checked) {
            this.checked = checked;
            // Refreshing the state calls drawableStateChanged, which asks the helper to update its
            // state colour.
            refreshDrawableState();
            if (helper.checkedChangeListener != null) {
                helper.checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
