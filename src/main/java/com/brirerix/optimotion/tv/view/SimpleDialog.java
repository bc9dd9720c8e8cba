/*
 * Bottom-anchored, full-width confirmation dialog with three layouts: two buttons with an optional
 * checkbox row, a single confirm button, or a 30-second countdown ring that dismisses itself.
 * Builder-style setters only store text, listeners and mode; initViews applies them when onCreate
 * runs on the first show, so they must be called before that. Clicks are bound through
 * SoundPoolUtil to this onClick, which dismisses the dialog before calling the caller's listener.
 */
package com.brirerix.optimotion.tv.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.traincenter.util.ValueAnimatorUtil;

public class SimpleDialog extends AlertDialog implements View.OnClickListener {
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_COUNTDOWN = 1;
    private static final int MODE_SINGLE_BUTTON = 2;
    private TextView messageView;
    private Button cancelButton;
    private View buttonLayout;
    private Button confirmButton;
    private LinearLayout checkBoxLayout;
    private CustomCheckeBox checkBox;
    private TextView checkBoxNameView;
    private LinearLayout progressLayout;
    private DonutProgress progress;
    private CommonTextView countText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private CompoundButton.OnCheckedChangeListener checkBoxListener;
    private String message;
    private String confirmText;
    private String cancelText;
    private String checkBoxText;
    /**
     * Picked before the first show by setSingleButton or setCountDownMode; initViews reads it once
     * to choose the layout.
     */
    private int mode = MODE_DEFAULT;
    private ValueAnimator countAnimator;
    private SoundPoolUtil soundPool;


    public SimpleDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
        soundPool = new SoundPoolUtil(getContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.dialog_simple, null));
        Window window = getWindow();
        // Window sizing is set here, after setContentView, so the dialog spans the screen width,
        // wraps its content height and sits at the bottom edge with a transparent background.
        window.setWindowAnimations(R.style.up_down_anim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(attributes);
        initViews();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.tv_msg);
        buttonLayout = findViewById(R.id.layout_btn);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        checkBoxLayout = (LinearLayout) findViewById(R.id.layout_cb);
        checkBox = (CustomCheckeBox) findViewById(R.id.cb);
        checkBoxNameView = (TextView) findViewById(R.id.tv_cbname);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        progress = (DonutProgress) findViewById(R.id.progress);
        countText = (CommonTextView) findViewById(R.id.tv_count);

        messageView.setText(message);
        // Only the default branch applies cancelText and checkBoxText, so a checkbox set on a
        // single-button or countdown dialog is never shown.
        switch (mode) {
            case MODE_COUNTDOWN:
                buttonLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // The button row is gone in this mode, so the progress row is made focusable and
                // takes focus, letting a remote's confirm key dismiss the dialog through onClick.
                progressLayout.setFocusable(true);
                progressLayout.requestFocus();
                soundPool.bindClickListener(progressLayout, this);
                startCountDown(30 * 1000);
                break;
            case MODE_SINGLE_BUTTON:
                cancelButton.setVisibility(View.GONE);
                // An empty or null text keeps the button label from the layout.
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                soundPool.bindClickListener(confirmButton, this);
                break;
            default:
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }
                if (!TextUtils.isEmpty(checkBoxText)) {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                    checkBoxNameView.setText(checkBoxText);
                    soundPool.bindClickListener(checkBoxLayout, this);
                    checkBoxLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                checkBoxLayout.setBackgroundResource(R.drawable.shape_8r_4s_border_green);
                            } else {
                                checkBoxLayout.setBackground(null);
                            }
                        }
                    });
                    // Focus goes to cancel only when the checkbox row is shown.
                    cancelButton.requestFocus();
                }
                soundPool.bindClickListener(confirmButton, this);
                soundPool.bindClickListener(cancelButton, this);

                break;
        }
    }

    @Override
    public void show() {
        // Cancels any running countdown before the dialog is displayed again; on the first show
        // countAnimator is still null, and the countdown is started from onCreate inside
        // super.show.
        if (mode == MODE_COUNTDOWN) {
            cancelCountDown();
        }
        super.show();
        soundPool.playFocusSound();
    }

    public void setButtonVisibility(boolean showCancle, boolean showConfirm) {
        // show() runs first so that onCreate has found the buttons before their visibility is
        // changed; the null checks cover the case where the views were not found.
        show();
        if (confirmButton != null) {
            confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(showCancle ? View.VISIBLE : View.GONE);
        }
    }

    public void requestCancelFocus() {
        // The buttons are looked up in onCreate, so this and requestConfirmFocus need the dialog
        // to have been shown.
        cancelButton.requestFocus();
    }

    public void requestConfirmFocus() {
        confirmButton.requestFocus();
    }


    /**
     * 业务逻辑回调方式
     *
     * @param confirmListener
     * @return
     */
    public SimpleDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public SimpleDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Builder模式回调方式
     *
     * @param text
     * @param confirmListener
     */
    public SimpleDialog setConfirmButton(String text, View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        confirmText = text;
        return this;
    }


    public SimpleDialog setCancelButton(String text, View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        cancelText = text;
        return this;
    }

    public SimpleDialog setCheckBox(String text, CompoundButton.OnCheckedChangeListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
        checkBoxText = text;
        return this;
    }

    /**
     * 只显示一个按钮
     *
     * @param text
     * @param listener
     */
    public SimpleDialog setSingleButton(String text, View.OnClickListener listener) {
        // Sets the mode before storing the text and listener, so a confirm listener registered
        // earlier by setConfirmButton is replaced.
        mode = MODE_SINGLE_BUTTON;
        setConfirmButton(text, listener);
        return this;
    }


    public SimpleDialog setCountDownMode() {
        mode = MODE_COUNTDOWN;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by resource id, so each view bound in initViews must keep its
        // layout id for its click to be handled.
        switch (v.getId()) {
            case R.id.btn_cancle:
                // The dialog is dismissed before the listener runs, and listeners always receive
                // null rather than the clicked view.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
                break;
            case R.id.btn_confirm:
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(null);
                }

                break;
            case R.id.layout_cb:
                checkBox.toggle();
                // The checkbox is toggled by the row click, and the listener gets null for the
                // button and the new checked state.
                checkBoxListener.onCheckedChanged(null, checkBox.isChecked());
                break;
            case R.id.layout_progress:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void startCountDown(final int duration) {
        // For 30000 ms the integer division gives 30, so the label starts at "30".
        countText.setText(Math.round(duration / 1000) + "");
        progress.setVisibility(View.VISIBLE);
        progress.setMax(duration);
        ValueAnimatorUtil.ensureAnimationScale();
        // The animated value counts down the remaining milliseconds from duration to 0 in a
        // straight line, with a linear interpolator over the same duration.
        countAnimator = ValueAnimator.ofFloat(duration, 0f);
        countAnimator.setDuration(duration);
        countAnimator.setInterpolator(new LinearInterpolator());
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progressValue = (Float) animation.getAnimatedValue();
                // Rounds to the nearest second: 29400 ms remaining shows "29", and 29600 ms shows
                // "30".
                String secondsText = Math.round(progressValue / 1000) + "";
                countText.setText(secondsText);
                // The ring shows the elapsed time, which is duration minus the remaining time,
                // against a maximum of duration, so it fills from empty to full.
                progress.setProgress(duration - progressValue);
                // Only the last animation frame reaches exactly 0, which closes the dialog when
                // the time runs out.
                if (progressValue == 0) {
                    dismiss();
                }
            }
        });
        countAnimator.start();
    }

    private void cancelCountDown() {
        if (countAnimator != null) {
            countAnimator.cancel();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the animator after dismissing keeps update callbacks from touching the views of
        // a closed dialog.
        if (mode == MODE_COUNTDOWN) {
            cancelCountDown();
        }
    }
}
