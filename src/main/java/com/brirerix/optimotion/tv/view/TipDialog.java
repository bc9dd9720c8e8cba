/*
 * Bottom-anchored tip dialog that shows a message next to a CounterDownProgressView. The countdown
 * starts when the dialog is created, and the dialog closes when the countdown reports it has
 * finished or when Enter or the D-pad center key is pressed. A focus sound plays on show and a
 * click sound plays on the closing key press.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;

public class TipDialog extends AlertDialog {
    private TextView messageView;
    private CounterDownProgressView countDownView;
    private String message;
    private SoundPoolUtil soundPool;

    public TipDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
        soundPool = new SoundPoolUtil(getContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.dialog_tip, null));
        Window window = getWindow();
        // Applied after setContentView, so the dialog fills the screen width, wraps its height and
        // sits at the bottom edge.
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
        countDownView = (CounterDownProgressView) findViewById(R.id.cdpv);
        // The countdown is started before the finish callback is registered.
        countDownView.startCountDown();
        messageView.setText(message);
        countDownView.setOnCounterDownFinished(new CounterDownProgressView.OnCounterDownFinished() {
            @Override
            public void onFinished() {
                dismiss();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is read from the event itself rather than the keyCode argument.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                soundPool.playClickSound();
                dismiss();
                break;
            default:
                break;
        }
        // Even after dismissing on a confirm key, the event still goes to AlertDialog's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        super.show();
        soundPool.playFocusSound();
    }


}
