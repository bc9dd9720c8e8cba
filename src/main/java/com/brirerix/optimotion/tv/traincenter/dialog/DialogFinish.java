/*
 * Shows a full-width, non-cancelable dialog at the end of a training segment. It has continue and
 * settle buttons, a label for what comes next, and a 30-second countdown ring. Showing it always
 * starts the countdown. When the count reaches zero the dialog dismisses itself and then reports a
 * timeout. Back, from the key or the back image, dismisses it and reports back through the same
 * action listener. Button clicks are passed unchanged to a separate click listener.
 */
package com.brirerix.optimotion.tv.traincenter.dialog;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.ValueAnimatorUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.DonutProgress;

public class DialogFinish extends AlertDialog implements View.OnClickListener {

    private CommonTextView continueText;
    private CommonTextView settleText;
    private CommonTextView nextText;
    private DonutProgress progressView;
    private CommonTextView countText;
    private View progressLayout;

    private ValueAnimator countDownAnimator;
    private View.OnClickListener buttonClickListener;
    private ActionListener actionListener;

    private String nextLabel;

    /**
     * Only the label is stored here. The views do not exist until onCreate runs on the first show.
     */
    public DialogFinish(@NonNull Context context, String next) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        nextLabel = next;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_finish, null);
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);
        // Must follow setContentView, because initViews looks up the back image through the
        // dialog's own findViewById.
        initViews(contentView);
    }

    private void initViews(View contentView) {
        continueText = (CommonTextView) contentView.findViewById(R.id.tv_continue);
        settleText = (CommonTextView) contentView.findViewById(R.id.tv_settle);
        progressView = (DonutProgress) contentView.findViewById(R.id.progress);
        countText = (CommonTextView) contentView.findViewById(R.id.tv_count);
        nextText = (CommonTextView) contentView.findViewById(R.id.tv_next);
        progressLayout = contentView.findViewById(R.id.layout_progress);

        continueText.requestFocus();
        // Applies the label given at construction. Later labels arrive through showWithLabel.
        nextText.setText(nextLabel);

        continueText.setOnClickListener(this);
        settleText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void dismiss() {
        // Stopping the animator first means no timeout can fire once the dialog is closed.
        cancelCountDown();
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Starts a fresh countdown each time the dialog is shown.
        startCountDown();
    }

    private void startCountDown() {
        cancelCountDown();
        countText.setText("30");
        // The ring's maximum equals the duration, so 30000 − value is the elapsed time. At a value
        // of 12300, for example, the text reads "12" and the progress is 17700.
        progressView.setMax(30000);
        ValueAnimatorUtil.ensureAnimationScale();
        countDownAnimator = ValueAnimator.ofFloat(30000, 0);
        countDownAnimator.setDuration(30000);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                String s = Math.round(value / 1000) + "";
                countText.setText(s);
                progressView.setProgress(30000 - value);
                // The final frame gives exactly 0. The dialog closes before onTimeout so the
                // listener can move on.
                if (value == 0) {
                    dismiss();
                    if (actionListener != null) {
                        actionListener.onTimeout();
                    }
                }

            }
        });
        countDownAnimator.start();
    }


    @Override
    public void onBackPressed() {
        dismiss();
        if (actionListener != null) {
            actionListener.onBack();
        }
    }

    public void cancelCountDown() {
        if (countDownAnimator != null) {
            countDownAnimator.cancel();
            countDownAnimator = null;
        }
    }

    public void setOnButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View view) {
        // Passes the continue or settle view unchanged, so the caller tells the buttons apart by
        // id.
        if (buttonClickListener != null) {
            buttonClickListener.onClick(view);
        }
    }


    public void showWithLabel(String label){
        // show runs first so that on the first show onCreate has created nextText. The new label
        // then replaces the one applied in initViews.
        show();
        nextLabel = label;
        if (nextText!=null){
            nextText.setText(nextLabel);
        }
    }


    public interface ActionListener {
        void onTimeout();

        void onBack();
    }
}
