// Stand-in for the unpublished TvFocusBorder library (com.owen.focus): only the members this app calls.
package com.owen.focus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * The border view: it fills its parent (added last, so it draws on top), takes no focus or touch,
 * and draws the border around a rectangle that moves to the focused view's bounds, scaled by the
 * options (the focused view itself is scaled too, and the previous one scaled back). The move is
 * animated as the {@link Mode} says; after it the border flashes once unless shimmer is off.
 */
public abstract class AbsFocusBorder extends View implements FocusBorder {
    public enum Mode {
        /** Position and size change together. */
        TOGETHER,
        /** First the position, then the size. */
        SEQUENTIALLY,
        /** No animation: the border jumps. */
        NOLL
    }

    protected final RectF mFrame = new RectF();
    protected float mRoundRadius;
    protected float mShimmer;
    protected float mShadowWidth;
    protected int mShadowColor;
    private final boolean mShimmerEnabled;
    private final Mode mMode;
    private final long mAnimDuration;
    private View mFocusedView;
    private ValueAnimator mAnimator;
    private ViewTreeObserver.OnGlobalFocusChangeListener mGlobalListener;
    private Runnable mPendingFocus;

    protected AbsFocusBorder(Context context, Builder builder) {
        super(context);
        mShadowWidth = builder.shadowWidth;
        mShadowColor = builder.shadowColor;
        mShimmerEnabled = builder.shimmer;
        mMode = builder.mode;
        mAnimDuration = builder.animDuration;
        setFocusable(false);
        setClickable(false);
        setVisibility(INVISIBLE);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
        if (!visible && mFocusedView != null) {
            mFocusedView.animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration).start();
            mFocusedView = null;
        }
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Moves the border onto focusView. The move runs on the next message, so a callback that hides
     * the border in the same focus change does not undo it.
     */
    @Override
    public void onFocus(@NonNull final View focusView, @Nullable Options options) {
        final Options opts = options != null ? options : OptionsFactory.get(1f, 1f);
        if (mPendingFocus != null) {
            removeCallbacks(mPendingFocus);
        }
        mPendingFocus = new Runnable() {
            @Override
            public void run() {
                mPendingFocus = null;
                moveTo(focusView, opts);
            }
        };
        post(mPendingFocus);
    }

    private void moveTo(View view, Options options) {
        if (mFocusedView != null && mFocusedView != view) {
            mFocusedView.animate().scaleX(1f).scaleY(1f).setDuration(mAnimDuration).start();
        }
        mFocusedView = view;
        view.animate().scaleX(options.scaleX).scaleY(options.scaleY).setDuration(mAnimDuration).start();
        mRoundRadius = options.roundRadius;

        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        view.getLocationInWindow(target);
        float centerX = target[0] - own[0] + view.getWidth() * view.getScaleX() / 2f;
        float centerY = target[1] - own[1] + view.getHeight() * view.getScaleY() / 2f;
        float halfW = view.getWidth() * options.scaleX / 2f;
        float halfH = view.getHeight() * options.scaleY / 2f;
        final RectF to = new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        final RectF from = new RectF(mFrame);
        boolean wasVisible = isVisible() && !from.isEmpty();
        setVisibility(VISIBLE);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!wasVisible || mMode == Mode.NOLL || mAnimDuration <= 0) {
            mFrame.set(to);
            startShimmer();
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float move = f;
                float size = f;
                if (mMode == Mode.SEQUENTIALLY) {
                    move = Math.min(1f, f * 2f);
                    size = Math.max(0f, f * 2f - 1f);
                }
                float cx = lerp(from.centerX(), to.centerX(), move);
                float cy = lerp(from.centerY(), to.centerY(), move);
                float hw = lerp(from.width(), to.width(), size) / 2f;
                float hh = lerp(from.height(), to.height(), size) / 2f;
                mFrame.set(cx - hw, cy - hh, cx + hw, cy + hh);
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    startShimmer();
                }
            }
        });
        mAnimator.start();
    }

    private void startShimmer() {
        if (!mShimmerEnabled) {
            return;
        }
        ValueAnimator shimmer = ValueAnimator.ofFloat(1f, 0f);
        shimmer.setDuration(400);
        shimmer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShimmer = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        shimmer.start();
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    @Override
    public void boundGlobalFocusListener(@NonNull final OnFocusCallback callback) {
        unBoundGlobalFocusListener();
        mGlobalListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                Options options = callback.onFocus(oldFocus, newFocus);
                if (options != null && newFocus != null) {
                    onFocus(newFocus, options);
                }
            }
        };
        getViewTreeObserver().addOnGlobalFocusChangeListener(mGlobalListener);
    }

    @Override
    public void unBoundGlobalFocusListener() {
        if (mGlobalListener != null) {
            getViewTreeObserver().removeOnGlobalFocusChangeListener(mGlobalListener);
            mGlobalListener = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mPendingFocus != null) {
            removeCallbacks(mPendingFocus);
            mPendingFocus = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mFrame.isEmpty()) {
            drawBorder(canvas, mFrame);
        }
    }

    /** Draws the border around frame (the focused view's scaled bounds, in this view's coordinates). */
    protected abstract void drawBorder(Canvas canvas, RectF frame);

    /** Settings shared by all borders; build() adds the border to its parent. */
    public abstract static class Builder {
        protected Context context;
        float shadowWidth = -1;
        int shadowUnit = TypedValue.COMPLEX_UNIT_PX;
        int shadowColorRes;
        int shadowColor;
        boolean shimmer = true;
        Mode mode = Mode.TOGETHER;
        long animDuration = 250;

        public Builder shadowWidth(int unit, float width) {
            shadowUnit = unit;
            shadowWidth = width;
            return this;
        }

        public Builder shadowColorRes(int colorRes) {
            shadowColorRes = colorRes;
            return this;
        }

        public Builder noShadow() {
            shadowUnit = TypedValue.COMPLEX_UNIT_PX;
            shadowWidth = 0;
            return this;
        }

        public Builder noShimmer() {
            shimmer = false;
            return this;
        }

        public Builder animMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        protected abstract AbsFocusBorder create(Context context);

        /** Builds the border over the activity's content view. */
        public FocusBorder build(Activity activity) {
            return build((ViewGroup) activity.findViewById(android.R.id.content));
        }

        /** Builds the border over the content view of the fragment's activity. */
        public FocusBorder build(Fragment fragment) {
            return build(fragment.getActivity());
        }

        /**
         * Builds the border as the last child of parent, filling it. A LinearLayout would give the
         * border a slot of its own, so there it goes over the content view of the LinearLayout's
         * own window (an activity's or a dialog's), once the LinearLayout is in that window.
         */
        public FocusBorder build(ViewGroup parent) {
            Context ctx = parent.getContext();
            if (shadowColorRes != 0) {
                shadowColor = ctx.getResources().getColor(shadowColorRes);
            }
            if (shadowWidth < 0) {
                shadowUnit = TypedValue.COMPLEX_UNIT_DIP;
                shadowWidth = 10;
            }
            shadowWidth = TypedValue.applyDimension(shadowUnit, shadowWidth, ctx.getResources().getDisplayMetrics());
            shadowUnit = TypedValue.COMPLEX_UNIT_PX;
            final AbsFocusBorder border = create(ctx);
            if (!(parent instanceof LinearLayout)) {
                addOver(parent, border);
            } else if (parent.isAttachedToWindow()) {
                addOver(windowContent(parent), border);
            } else {
                parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        addOver(windowContent(v), border);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
            return border;
        }

        private static ViewGroup windowContent(View view) {
            View root = view.getRootView();
            View content = root.findViewById(android.R.id.content);
            return (ViewGroup) (content instanceof ViewGroup ? content : root);
        }

        private static void addOver(ViewGroup parent, View border) {
            parent.addView(border, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
