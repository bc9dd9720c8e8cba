/*
 * Frame animation drawable. A ValueAnimator counts from 0 to the frame count over the duration,
 * and each change of index invalidates. draw loads that frame's drawable the first time and keeps
 * it for reuse. Alpha and colour filter are stored here and applied to the frame on every draw.
 */
package com.brirerix.optimotion.tv.view.anim;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of drawable resources as frames over durationMs, once or repeating. Zero entries
 * in the list are skipped. Frames are loaded when they are first shown.
 */
public class FrameAnimDrawable extends Drawable {

    private final Resources resources;
    private final int[] frames;
    private final Drawable[] loaded;
    private final ValueAnimator animator;
    private int current;
    private int alpha = 255;
    private ColorFilter colorFilter;

    public FrameAnimDrawable(int[] resIds, Resources resources, int durationMs, boolean repeat) {
        this.resources = resources;
        List<Integer> ids = new ArrayList<>();
        for (int id : resIds) {
            // Zero ids are skipped, so frames may be shorter than resIds; every index below uses
            // frames.length.
            if (id != 0) {
                ids.add(id);
            }
        }
        frames = new int[ids.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = ids.get(i);
        }
        loaded = new Drawable[frames.length];
        // An int animator from 0 to n with a linear interpolator spends the same time on each
        // index: 4 frames over 1000 ms change about every 250 ms.
        animator = ValueAnimator.ofInt(0, frames.length);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMs);
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The end value n is clamped to the last frame, so the animation ends on it and
                // does not go out of range.
                int index = Math.min((Integer) animation.getAnimatedValue(), frames.length - 1);
                // Redrawing only when the index changes avoids one invalidate per animation tick.
                if (index != current) {
                    current = index;
                    invalidateSelf();
                }
            }
        });
    }

    public void start() {
        current = 0;
        invalidateSelf();
        // With zero or one frame the animator is not started: one frame is drawn still, and none
        // draws nothing.
        if (frames.length > 1) {
            animator.start();
        }
    }

    public void stop() {
        // Cancel leaves current at its index, so the drawable keeps showing that frame.
        animator.cancel();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (frames.length == 0) {
            return;
        }
        Drawable frame = loaded[current];
        if (frame == null) {
            // Frames are loaded only when first drawn and then stay cached in loaded.
            frame = resources.getDrawable(frames[current]);
            loaded[current] = frame;
        }
        // Bounds, alpha and filter are set again on each draw, so a frame loaded later or changes
        // made later still apply.
        frame.setBounds(getBounds());
        frame.setAlpha(alpha);
        frame.setColorFilter(colorFilter);
        frame.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported because the frames may have transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
