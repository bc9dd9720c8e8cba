/*
 * Shows a transparent, non-cancelable dialog that counts down ten seconds on a progress ring each
 * time it is shown. When the count reaches zero it dismisses itself and then calls the finish
 * listener. Dismissing it early cancels the count, so the listener is not called.
 */
package com.brirerix.optimotion.tv.traincenter.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.ValueAnimatorUtil;
import com.brirerix.optimotion.tv.view.DonutProgress;

public class DialogCheckRateService extends AlertDialog{

    private View contentView;
    private DonutProgress progressView;
    private OnFinishListener finishListener;
    private ValueAnimator countDownAnimator;

    public DialogCheckRateService(@NonNull Context context) {
        super(context);
        contentView = View.inflate(context, R.layout.dialog_check_rate, null);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setDimAmount(0);
    }

    public void startCountDown(final int ms){
        // Stops any earlier count so only one animator updates the ring.
        if (countDownAnimator != null){
            countDownAnimator.cancel();}
        progressView.setVisibility(View.VISIBLE);
        progressView.setMax(ms);
        progressView.setText("10");
        ValueAnimatorUtil.ensureAnimationScale();

        // The value runs linearly from ms to 0, so it is the time left. With ms = 10000, a value
        // of 4400 shows "4" and sets progress 10000 − 4400 = 5600.
        countDownAnimator = ValueAnimator.ofFloat(ms, 0);
        countDownAnimator.setDuration(ms);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                String s = Math.round(value/1000)+"";
                progressView.setText(s);
                progressView.setProgress(ms-value);
                // At the end value 0 the dialog closes before the listener runs, so the listener
                // can safely show other UI.
                if (value == 0){
                    dismiss();
                    if (finishListener != null){
                        finishListener.onFinish();
                    }
                }
            }
        });
        countDownAnimator.start();
    }

    @Override
    public void dismiss() {
        // Cancelling after the dismiss stops a count that is still running, so a manual dismiss
        // never reaches the finish callback.
        super.dismiss();
        if (countDownAnimator !=null){
            countDownAnimator.cancel();
        }
    }

    private void initViews() {
        progressView = (DonutProgress) contentView.findViewById(R.id.progress);
    }


    @Override
    public void show() {
        super.show();
        // Each show restarts a full 10 000 ms count.
        startCountDown(10*1000);
    }


    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishListener{
        void onFinish();
    }
}
