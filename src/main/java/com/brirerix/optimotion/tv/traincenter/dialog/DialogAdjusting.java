/*
 * Shows a pre-training check dialog with a camera preview surface, two pass/fail indicators and a
 * three-second countdown ring. The caller repeatedly reports the latest border and pose results
 * through showResult. When both pass, a linear ValueAnimator counts down from 3000 ms to 0,
 * updating the number and ring on each frame. Any failing result cancels the countdown. At zero
 * the finish listener fires and the dialog dismisses itself. Dismissing also releases the preview
 * surface and removes it from UVCCameraHelper, using the SurfaceHolder's hashCode as the key.
 */
package com.brirerix.optimotion.tv.traincenter.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.optimotion.tv.traincenter.util.ValueAnimatorUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.DonutProgress;

public class DialogAdjusting extends AlertDialog implements SurfaceHolder.Callback {

    private final View contentView;
    private DonutProgress donutProgress;
    private CommonTextView countText;
    private FrameLayout progressLayout;
    private ImageView borderImage;
    private ImageView poseOkImage;
    private SurfaceView surfaceView;


    private ValueAnimator countDownAnimator;
    private DialogInterface.OnDismissListener countDownFinishListener;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private BackActionListener backActionListener;

    public DialogAdjusting(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Inflating here rather than in onCreate lets initViews bind every view at once, so
        // showResult, startCountDown and getSurfaceView work before the dialog is first shown;
        // onCreate only attaches this same view.
        contentView = View.inflate(getContext(), R.layout.dialog_adjusting, null);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        // A fully transparent ARGB background lets the inflated layout draw its own shape with no
        // default dialog frame behind it.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // Pushes the edited width, height and gravity to the window so the dialog spans the screen
        // width and sits centred.
        onWindowAttributesChanged(params);
    }

    private void initViews() {
        donutProgress = (DonutProgress) contentView.findViewById(R.id.progress);
        countText = (CommonTextView) contentView.findViewById(R.id.tv_count);
        progressLayout = (FrameLayout) contentView.findViewById(R.id.layout_progress);
        borderImage = (ImageView) contentView.findViewById(R.id.iv_int_border);
        poseOkImage = (ImageView) contentView.findViewById(R.id.iv_pose_ok);
        surfaceView = (SurfaceView) contentView.findViewById(R.id.surfaceview);
        SurfaceHolder mCamHolder = surfaceView.getHolder();
        // Registering this dialog as the holder callback is what routes surfaceDestroyed here when
        // the preview surface goes away.
        mCamHolder.addCallback(this);

        // Shared by every countdown this dialog starts, so it is created once and added to each
        // new animator.
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The value is the remaining milliseconds, so 2600 becomes 2.6 and rounds to "3";
                // the number shown changes at each half second, not at each whole one.
                String s = Math.round(value / 1000) + "";
                countText.setText(s);
                // For the 3000 ms count started by showResult this is the elapsed time, so the
                // ring fills from 0 to its maximum as the count runs down.
                donutProgress.setProgress(3000 - value);
                // The final frame of ofFloat(ms, 0) yields exactly the end value 0. The listener
                // is told first, with a null dialog argument, and the dialog closes afterwards.
                if (value == 0) {
                    if (countDownFinishListener != null) {
                        countDownFinishListener.onDismiss(null);
                    }
                    dismiss();
                }
            }
        };
    }

    @Override
    public void show() {
        super.show();
        // Every show starts from a clean state: the countdown area is hidden and both indicators
        // read as failing until the first showResult.
        progressLayout.setVisibility(View.INVISIBLE);
        poseOkImage.setImageResource(R.drawable.tcenter_wrong);
        borderImage.setImageResource(R.drawable.tcenter_wrong);
    }

    public void startCountDown(int ms) {
        // Cancels any countdown already running so two animators never drive the same text and
        // ring.
        if (countDownAnimator != null) {
            countDownAnimator.cancel();
        }
        countDownAnimator = null;

        progressLayout.setVisibility(View.VISIBLE);
        countText.setText(String.valueOf(ms / 1000));
        donutProgress.setVisibility(View.VISIBLE);
        donutProgress.setMax(ms);
        ValueAnimatorUtil.ensureAnimationScale();

        // Linear interpolation over ms milliseconds makes the animated value equal to the time
        // left. For example, 1 s into a 3000 ms count the value is 2000.
        countDownAnimator = ValueAnimator.ofFloat(ms, 0);
        countDownAnimator.setDuration(ms);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(updateListener);
        countDownAnimator.start();
    }

    public void showResult(boolean border, boolean poseOk) {
        if (borderImage != null) {
            if (border) {
                borderImage.setImageResource(R.drawable.tcenter_right);
            } else {
                borderImage.setImageResource(R.drawable.tcenter_wrong);
            }
        }

        if (poseOkImage != null) {
            if (poseOk) {
                poseOkImage.setImageResource(R.drawable.tcenter_right);
            } else {
                poseOkImage.setImageResource(R.drawable.tcenter_wrong);
            }
        }

        // The indicators are updated before the countdown decision, so they always show the latest
        // result even when the countdown is reset.
        startCountDownIfBothRight(border, poseOk);
    }

    private void startCountDownIfBothRight(boolean border, boolean poseOk) {
        if (border && poseOk) {
            // A null animator means no countdown is running. Repeated passing results therefore
            // keep the current count going instead of restarting it at 3.
            if (countDownAnimator == null) {
                startCountDown(3 * 1000);
            }
        } else {
            resetCountDown();
        }
    }

    /**
     * Clears the number, hides only the ring and drops the animator, so the next passing result in
     * showResult starts a fresh count.
     */
    public void resetCountDown() {
        countText.setText("");
        donutProgress.setVisibility(View.INVISIBLE);
        if (countDownAnimator != null) {
            countDownAnimator.cancel();
            countDownAnimator = null;
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }


    // 设置当数字倒数结束后执行的方法
    public void setOnCountDonwFinishListener(@Nullable DialogInterface.OnDismissListener listener) {
        countDownFinishListener = listener;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (backActionListener != null) {
            backActionListener.onBack();
        }
    }


    @Override
    public void dismiss() {
        // The countdown is stopped first so no later frame can fire the finish listener after the
        // surface has been released. NotInvokeException from the camera helper is logged and does
        // not stop the dismiss.
        resetCountDown();
        try {
            if (surfaceView.getHolder().getSurface() != null)
                surfaceView.getHolder().getSurface().release();
            // Preview surfaces are keyed by the holder's hashCode, the same key used in
            // surfaceDestroyed and release.
            UVCCameraHelper.getInstance().removePreviewSurface(surfaceView.getHolder().hashCode());
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    public void setBackActionListener(BackActionListener backActionListener) {
        this.backActionListener = backActionListener;
    }

    public interface BackActionListener {
        void onBack();
    }

    /**
     * Detaches the holder callback, removes the preview entry and drops the listeners and
     * animator. Afterwards getSurfaceView returns null.
     */
    public void release() {
        if (surfaceView != null) {
            try {
                UVCCameraHelper.getInstance().removePreviewSurface(surfaceView.getHolder().hashCode());
            } catch (NotInvokeException e) {
                e.printStackTrace();
            }
            surfaceView.getHolder().removeCallback(this);
            surfaceView = null;
        }
        countDownFinishListener = null;
        if (countDownAnimator != null) {
            countDownAnimator.cancel();
            countDownAnimator.removeAllUpdateListeners();
            countDownAnimator = null;
        }
        updateListener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            if (surfaceHolder != null)
                UVCCameraHelper.getInstance().removePreviewSurface(surfaceHolder.hashCode());
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }
    }
}
