/*
 * Shows a full-width pause menu with previous, continue and next text buttons and a back image.
 * The three text buttons pass their clicks to a single caller-supplied listener, which tells them
 * apart by view. Remote play, play/pause and the yellow key press the continue button. Back
 * dismisses the dialog and then notifies the back listener. showButtons shows the dialog and hides
 * whichever of the previous and next buttons do not apply.
 */
package com.brirerix.optimotion.tv.traincenter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.view.CommonTextView;

public class DialogPause extends AlertDialog implements View.OnClickListener {

    /**
     * Inflated in the constructor, so the buttons are bound before the first show and onCreate
     * only attaches them.
     */
    private final View contentView;
    private boolean enabled;
    private CommonTextView lastText;
    private CommonTextView continueText;
    private CommonTextView nextText;
    private View.OnClickListener clickListener;
    private ImageView backImage;
    private BackActionListener backActionListener;


    public DialogPause(@NonNull Context context) {
        super(context);

        contentView = View.inflate(getContext(), R.layout.dialog_pause, null);
        initViews(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void initViews(View contentView) {
        lastText = (CommonTextView) contentView.findViewById(R.id.tv_last);
        continueText = (CommonTextView) contentView.findViewById(R.id.tv_continue);
        nextText = (CommonTextView) contentView.findViewById(R.id.tv_next);
        backImage = (ImageView) contentView.findViewById(R.id.iv_back);

        lastText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        continueText.setOnClickListener(this);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Returns the dialog so that setting the listener and showing can be chained.
     */
    public DialogPause setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These keys act as a click on continue, which goes through onClick to the caller's
        // listener.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
            if (continueText != null) {
                continueText.performClick();
            }
        }
        // The key is still passed on to the default handling after the click.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (backActionListener != null) {
            backActionListener.onBack();
        }
    }

    @Override
    public void show() {
        super.show();
        if (continueText != null) {
            // Focus is set after showing so the remote's select key starts on continue.
            continueText.requestFocus();
        }
    }

    public void showButtons(boolean showLast, boolean showNext) {
        show();

        if (lastText != null) {
            // INVISIBLE keeps the button's space in the layout, so the remaining buttons do not
            // shift.
            lastText.setVisibility(showLast ? View.VISIBLE : View.INVISIBLE);
        }
        if (nextText != null) {
            nextText.setVisibility(showNext ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBackActionListener(BackActionListener backActionListener) {
        this.backActionListener = backActionListener;
    }


    @Override
    public void onClick(View view) {
        // Clicks are dropped while no listener is set.
        if (clickListener != null) {
            clickListener.onClick(view);
        }

    }


    public interface BackActionListener {
        void onBack();
    }
}
