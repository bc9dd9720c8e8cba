/*
 * Drives the right-hand status panel shown during a video workout: an eye icon for whether the
 * user is being checked, a percentage score in a donut ring with a colour band, a feedback frame
 * animation, and a camera preview surface. Callers use showOpenEye, showCloseEye, showWarmHint and
 * setHint to switch state, and setGlobalParam must come before setHint because the score bands are
 * read from it. Showing a warning or feedback starts a busy period. During it, every state call
 * except the checking flag is ignored, and when the period ends resetHandler redraws the eye from
 * the last requested checking state. On detach, the view removes its surface from the USB camera
 * helper and drops pending messages.
 */
package com.brirerix.optimotion.tv.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.traincenter.bean.GlobalParam;
import com.brirerix.optimotion.tv.traincenter.view.BodyView;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.anim.FrameAnimDrawable;

import java.util.List;

public class VideoRightLayout extends FrameLayout implements SurfaceHolder.Callback {

    private CommonTextView scoreText;
    private View borderView;
    private ImageView eyeIcon;
    private DonutProgress progressDonut;
    private ImageView hintIcon;
    private ImageView circleView;
    private TextView warmHintText;
    private ImageView circleIconView;
    private SurfaceView surfaceView;
    private BodyView bodyView;
    private GlobalParam globalParam;
    /**
     * Set by startBusyTimer and cleared only by resetHandler, so while it is true the show and
     * setHint methods return before touching any view.
     */
    private boolean busy;
    private FrameAnimDrawable frameDrawable;
    /**
     * Length of each busy period in milliseconds. setAnimduration changes it for later periods
     * only, since a delay already queued keeps the value it was sent with.
     */
    private int animDuration = 2000;
    // Ends the busy period started by startBusyTimer and restores the eye state
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler ignores the message code, so any message ends the busy period.
            busy = false;
            if (checkingFinish) {
                showCloseEye(true);
            } else {
                showOpenEye();
            }
            // bodyView exists only when the page style is 1, hence the null check here and in
            // every other use.
            if (bodyView != null) {
                bodyView.clearImages();
            }
        }
    };
    /**
     * Records the last checking state asked for, even while busy, so the handler can restore the
     * matching eye afterwards.
     */
    private boolean checkingFinish;
    private int[] excellentFrames = {
            R.drawable.excenllent_00000,
            R.drawable.excenllent_00001,
            R.drawable.excenllent_00002,
            R.drawable.excenllent_00003,
            R.drawable.excenllent_00004,
            R.drawable.excenllent_00005,
            R.drawable.excenllent_00006,
            R.drawable.excenllent_00007,
            R.drawable.excenllent_00008,
            R.drawable.excenllent_00009,
            R.drawable.excenllent_00010,
            R.drawable.excenllent_00011,
            R.drawable.excenllent_00012,
            R.drawable.excenllent_00013,
            R.drawable.excenllent_00014,
            R.drawable.excenllent_00015,
            R.drawable.excenllent_00016,
            R.drawable.excenllent_00017,
            R.drawable.excenllent_00018,
            R.drawable.excenllent_00019,
            R.drawable.excenllent_00020,
            R.drawable.excenllent_00021,
            R.drawable.excenllent_00022,
            R.drawable.excenllent_00023,
            R.drawable.excenllent_00024,
            R.drawable.excenllent_00025,
            R.drawable.excenllent_00026,
            0
    };
    private int[] goodFrames = {
            R.drawable.good_00000,
            R.drawable.good_00001,
            R.drawable.good_00002,
            R.drawable.good_00003,
            R.drawable.good_00004,
            R.drawable.good_00005,
            R.drawable.good_00006,
            R.drawable.good_00007,
            R.drawable.good_00008,
            R.drawable.good_00009,
            R.drawable.good_00010,
            R.drawable.good_00011,
            R.drawable.good_00012,
            R.drawable.good_00013,
            R.drawable.good_00014,
            R.drawable.good_00015,
            R.drawable.good_00016,
            R.drawable.good_00017,
            R.drawable.good_00018,
            R.drawable.good_00019,
            R.drawable.good_00020,
            R.drawable.good_00021,
            R.drawable.good_00022,
            R.drawable.good_00023,
            R.drawable.good_00024,
            R.drawable.good_00025,
            R.drawable.good_00026,
            0
    };
    private int[] missFrames = {
            R.drawable.miss_00000,
            R.drawable.miss_00001,
            R.drawable.miss_00002,
            R.drawable.miss_00003,
            R.drawable.miss_00004,
            R.drawable.miss_00005,
            R.drawable.miss_00006,
            R.drawable.miss_00007,
            R.drawable.miss_00008,
            R.drawable.miss_00009,
            R.drawable.miss_00010,
            R.drawable.miss_00011,
            R.drawable.miss_00012,
            R.drawable.miss_00013,
            R.drawable.miss_00014,
            R.drawable.miss_00015,
            R.drawable.miss_00016,
            R.drawable.miss_00017,
            R.drawable.miss_00018,
            R.drawable.miss_00019,
            R.drawable.miss_00020,
            R.drawable.miss_00021,
            R.drawable.miss_00022,
            R.drawable.miss_00023,
            R.drawable.miss_00024,
            R.drawable.miss_00025,
            R.drawable.miss_00026,
            0
    };
    private int[] fairFrames = {
            R.drawable.fair_00000,
            R.drawable.fair_00001,
            R.drawable.fair_00002,
            R.drawable.fair_00003,
            R.drawable.fair_00004,
            R.drawable.fair_00005,
            R.drawable.fair_00006,
            R.drawable.fair_00007,
            R.drawable.fair_00008,
            R.drawable.fair_00009,
            R.drawable.fair_00010,
            R.drawable.fair_00011,
            R.drawable.fair_00012,
            R.drawable.fair_00013,
            R.drawable.fair_00014,
            R.drawable.fair_00015,
            R.drawable.fair_00016,
            R.drawable.fair_00017,
            R.drawable.fair_00018,
            R.drawable.fair_00019,
            R.drawable.fair_00020,
            R.drawable.fair_00021,
            R.drawable.fair_00022,
            R.drawable.fair_00023,
            R.drawable.fair_00024,
            R.drawable.fair_00025,
            R.drawable.fair_00026,
            0
    };
    private ScaleAnimation scoreScale;
    private ScaleAnimation pulseAnimation;

    public VideoRightLayout(@NonNull Context context) {
        super(context);
    }

    public VideoRightLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated without a parent and then added below with wrap-content size,
        // centred vertically in this frame. The single-argument constructor skips all of this and
        // leaves every child field null.
        View view = inflate(context, R.layout.layout_video_right,
                null);
        scoreText = (CommonTextView) view.findViewById(R.id.tv_center);
        borderView = view.findViewById(R.id.view_border);
        eyeIcon = (ImageView) view.findViewById(R.id.iv_eye);
        progressDonut = (DonutProgress) view.findViewById(R.id.progress);
        hintIcon = (ImageView) view.findViewById(R.id.iv_hint);
        circleView = (ImageView) view.findViewById(R.id.iv_cirlce);
        warmHintText = (TextView) view.findViewById(R.id.tv_warm_hint);
        circleIconView = (ImageView) view.findViewById(R.id.iv_circle_icon);
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceview);
        surfaceView.getHolder().addCallback(this);
        // Both calls place the preview surface's window above the normal view hierarchy so the
        // camera image is not covered.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);

        // Only page style 1 shows the preview container and the body figure. Every other value
        // leaves bodyView null.
        int animMode = UserSettingUtil.getPageStyle();
        if (animMode == 1) {
            view.findViewById(R.id.layout_preview).setVisibility(View.VISIBLE);
            bodyView = (BodyView) view.findViewById(R.id.bodyView);
            bodyView.setVisibility(View.VISIBLE);
        }

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(view, params);
        // Starts in the closed-eye state with checking not finished.
        showCloseEye(false);
    }

    private void startCountdown(final int duration) {
        progressDonut.setMax(duration);

        // Counts from duration down to 0 over duration milliseconds. For duration 3000, a value of
        // 1500 shows "1.5" and sets the ring to 1500 of 3000. When the value reaches exactly 0,
        // the eye shows and the text clears.
        ValueAnimator animator = ValueAnimator.ofFloat(duration, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                String value = String.valueOf(Math.abs(animatedValue / 1000f));
                scoreText.setText(value);
                progressDonut.setProgress(duration - animatedValue);
                if (animatedValue == 0) {
                    eyeIcon.setVisibility(VISIBLE);
                    scoreText.setText("");
                }

            }
        });
        animator.start();
    }

    private void startBorderBlink() {
        // Fades the border out and back in, 700 ms each way, forever, until clearBorderBlink stops
        // it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        borderView.startAnimation(alphaAnimation);
    }

    private void clearBorderBlink() {
        borderView.clearAnimation();
    }

    public void stopBorderAnimation() {
        clearBorderBlink();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public synchronized void showOpenEye() {
        // The flag is cleared before the busy check, so a call made while busy still decides which
        // eye the handler shows at the end of the period.
        setCheckingFinish(false);
        if (busy) return;
        Glide.with(getContext()).load(R.drawable.icon_open_eye).into(circleView);
        circleIconView.setImageBitmap(null);
        warmHintText.setVisibility(GONE);
        progressDonut.setProgress(0);
        hintIcon.setVisibility(GONE);
        scoreText.setText("");
        logEvent("openEye");
    }

    public synchronized void showCloseEye(boolean checkingFinish) {
        // Stored before the busy check for the same reason as in showOpenEye.
        this.checkingFinish = checkingFinish;
        if (busy) return;
        Glide.with(getContext()).load(R.drawable.icon_close_eye).into(circleView);
        circleIconView.setImageBitmap(null);
        warmHintText.setVisibility(GONE);
        hintIcon.setVisibility(GONE);
        scoreText.setText("");
        progressDonut.setProgress(0);
        logEvent("closeEye");
    }

    public void setCheckingFinish(boolean checkingFinish) {
        this.checkingFinish = checkingFinish;
    }

    public synchronized void showWarmHint() {
        if (busy) return;
        Glide.with(getContext()).load(R.drawable.icon_exclamation_mark).into(circleView);
        circleIconView.setImageBitmap(null);
        warmHintText.setVisibility(VISIBLE);
        hintIcon.setVisibility(GONE);
        scoreText.setText("");
        // The exclamation mark stays up for a full busy period. Open and close calls in that time
        // only update the checking flag.
        startBusyTimer();
        logEvent("warmHint");
    }

    public synchronized void setHint(Double score) {
        if (globalParam == null) {
            ToastUtil.show(getContext(), R.string.videoright_global_params_error_tip);
            return;
        }
        if (busy) return;
        // Null, zero or negative scores become 0, and others are truncated. For example, 87.9
        // becomes 87.
        int mScore = score != null && score > 0 ? Double.valueOf(score).intValue() : 0;
        // Exactly four bands are required. Each is tested in order as an inclusive min to max
        // range, and the first match wins.
        if (globalParam.TotalScoreLevel == null || globalParam.TotalScoreLevel.size() != 4 ) {
            ToastUtil.show(getContext(), R.string.videoright_global_params_error_tip);
            return;
        }
        if (mScore <= globalParam.TotalScoreLevel.get(0).max && mScore >= globalParam.TotalScoreLevel.get(0).min) {
            // The first three bands fill the ring with the score and differ only in the circle
            // colour. The fourth band shows the number but leaves the ring empty.
            progressDonut.setProgress(Math.abs(mScore));
            scoreText.setText(String.format("%s%%", String.valueOf(mScore)));
            Glide.with(getContext()).load(R.drawable.circle_small_green_bg).into(circleView);
        } else if (mScore <= globalParam.TotalScoreLevel.get(1).max && mScore >= globalParam.TotalScoreLevel.get(1).min) {
            progressDonut.setProgress(Math.abs(mScore));
            scoreText.setText(String.format("%s%%", String.valueOf(mScore)));
            Glide.with(getContext()).load(R.drawable.circle_small_yellow_bg).into(circleView);
        } else if (mScore <= globalParam.TotalScoreLevel.get(2).max && mScore >= globalParam.TotalScoreLevel.get(2).min) {
            progressDonut.setProgress(Math.abs(mScore));
            scoreText.setText(String.format("%s%%", String.valueOf(mScore)));
            Glide.with(getContext()).load(R.drawable.circle_small_red_bg).into(circleView);
        } else if (mScore <= globalParam.TotalScoreLevel.get(3).max && mScore >= globalParam.TotalScoreLevel.get(3).min){
            progressDonut.setProgress(0);
            scoreText.setText(String.format("%s%%", String.valueOf(mScore)));
            Glide.with(getContext()).load(R.drawable.circle_small_gray_bg)
                    .into(circleView);
        }
        // The feedback bands are checked after the colour step has already been drawn. A bad list
        // stops only the animation part.
        if (globalParam.FeedbackLevel == null || globalParam.FeedbackLevel.size() != 4) {
            ToastUtil.show(getContext(), R.string.videoright_global_params_error_tip);
            return;
        }
        // Each matching feedback band shows the hint icon, starts a busy period and plays its
        // frame set. A score outside all four bands gets no animation and no busy period, but the
        // score still pulses.
        if (mScore <= globalParam.FeedbackLevel.get(0).max && mScore >= globalParam.FeedbackLevel.get(0).min) {
            hintIcon.setVisibility(VISIBLE);
            startBusyTimer();
            Log.e("CrashReport", "Excellent");
            playFrameAnimation(excellentFrames);
        } else if (mScore <= globalParam.FeedbackLevel.get(1).max && mScore >= globalParam.FeedbackLevel.get(1).min) {
            hintIcon.setVisibility(VISIBLE);
            startBusyTimer();
            Log.e("CrashReport", "Great");
            playFrameAnimation(goodFrames);
        } else if (mScore <= globalParam.FeedbackLevel.get(2).max && mScore >= globalParam.FeedbackLevel.get(2).min) {
            hintIcon.setVisibility(VISIBLE);
            startBusyTimer();
            Log.e("CrashReport", "Good");
            playFrameAnimation(fairFrames);
        } else if (mScore <= globalParam.FeedbackLevel.get(3).max && mScore >= globalParam.FeedbackLevel.get(3).min) {
            hintIcon.setVisibility(VISIBLE);
            startBusyTimer();
            Log.e("CrashReport", "Miss");
            playFrameAnimation(missFrames);
        }
        startScoreScale();
        logEvent("setHint " + mScore);
    }

    public void setGlobalParam(GlobalParam globalParam) {
        this.globalParam = globalParam;
        // Forwards the angle bands to the body figure when it exists.
        if (bodyView != null) bodyView.setParam(this.globalParam.AngleScoreLevel);
    }

    private void playFrameAnimation(int[] animFrames) {
        if (hintIcon == null) return;
        // Stops the previous frame drawable before replacing it, so two sequences never run on the
        // same icon.
        if (frameDrawable != null) frameDrawable.stop();
        frameDrawable = new FrameAnimDrawable(animFrames, getResources(), 1500, false);
        hintIcon.setBackgroundDrawable(frameDrawable);
        frameDrawable.start();
    }

    private void startScoreScale() {
        // One scale animation is built on first use and then reused. Clearing it first makes a
        // pulse that is still running start over.
        if (scoreScale == null) {
            scoreScale = createScaleAnimation(1.5f);
            scoreText.startAnimation(scoreScale);
        } else {
            scoreText.clearAnimation();
            scoreText.startAnimation(scoreScale);
        }
    }

    private ScaleAnimation createScaleAnimation(float mx) {
        // Grows to mx times size around the centre in 100 ms, then shrinks back once, for 200 ms
        // in total.
        ScaleAnimation pulseAnimation = new ScaleAnimation(1.0f, mx, 1.0f, mx,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setDuration(100);
        pulseAnimation.setRepeatCount(1);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        return pulseAnimation;
    }

    private void startBusyTimer() {
        busy = true;
        // Marks the panel busy and schedules the reset after animDuration, 2000 ms by default. A
        // second call before the first fires queues a second message, so the first message ends
        // the busy state early.
        resetHandler.sendEmptyMessageDelayed(1, animDuration);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removes this surface from the camera helper, which identifies it by the holder's hash
        // code. This happens only if the helper is initialized, and NotInvokeException is caught
        // and printed.
        try {
            if (holder != null && UVCCameraHelper.getInstance().isInitialized())
                UVCCameraHelper.getInstance().removePreviewSurface(holder.hashCode());
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceView != null) {
            try {
                // Same removal as in surfaceDestroyed, done here as well in case the surface
                // callback did not run first.
                if (UVCCameraHelper.getInstance().isInitialized())
                    UVCCameraHelper.getInstance().removePreviewSurface(surfaceView.getHolder().hashCode());
            } catch (NotInvokeException e) {
                e.printStackTrace();
            }
            surfaceView.getHolder().removeCallback(this);
            // The callback is unregistered and the view reference dropped, so later calls that use
            // surfaceView will find it null.
            surfaceView = null;
        }
        if (resetHandler != null) {
            // Drops any queued busy reset so it cannot run after detach, and then releases the
            // handler.
            resetHandler.removeCallbacksAndMessages(null);
            resetHandler = null;
        }
    }

    public void setBodyState(List<Double> scores) {
        // Only a list of exactly ten scores reaches the body figure. Null or other sizes are
        // ignored.
        if (bodyView != null && scores != null && scores.size() == 10)
            bodyView.setLevelScore(scores);
    }

    public void setAnimduration(int animDuration) {
        this.animDuration = animDuration;
    }

    private void logEvent(String message) {
        Log.d("VideoRightLayout", message);
    }

    public boolean isCheckingFinish() {
        return checkingFinish;
    }
}
