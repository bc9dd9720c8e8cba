/*
 * Shows a full-width error panel with network, band and camera rows, each with a right or wrong
 * status icon. Clicks on the rows and on the continue text are routed through one handler to a
 * four-method listener. The back image and the back key both dismiss the dialog and then notify a
 * back listener of DialogPause's type. The plain show plays a default sound, while showStatus
 * shows the dialog silently.
 */
package com.brirerix.optimotion.tv.traincenter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;

public class DialogError extends AlertDialog implements View.OnClickListener {

    private View networkLayout;
    private LinearLayout camLayout;
    private LinearLayout bandLayout;
    private SoundPoolUtil soundPool;
    private View contentView;
    private CommonTextView continueText;
    private ImageView networkStatusImage;
    private ImageView camStatusImage;
    private ImageView bandStatusImage;
    private OnClickListener clickListener;
    /**
     * Declared with DialogPause's listener type, so the same callback object can serve both
     * dialogs.
     */
    private DialogPause.BackActionListener backActionListener;


    public DialogError(@NonNull Context context) {
        super(context);
        // Only outside touches are blocked; the back key still reaches the overridden
        // onBackPressed.
        setCanceledOnTouchOutside(false);
        contentView = View.inflate(getContext(), R.layout.dialog_trainning_error, null);
        initViews();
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
        onWindowAttributesChanged(params);
    }

    private void initViews() {
        continueText = (CommonTextView) contentView.findViewById(R.id.tv_continue);
        networkStatusImage = (ImageView) contentView.findViewById(R.id.iv_network_status);
        camStatusImage = (ImageView) contentView.findViewById(R.id.iv_cam_status);
        bandStatusImage = (ImageView) contentView.findViewById(R.id.iv_band_status);
        networkLayout = contentView.findViewById(R.id.layout_network);
        camLayout = (LinearLayout) contentView.findViewById(R.id.layout_cam);
        bandLayout = (LinearLayout) contentView.findViewById(R.id.layout_band);

        // Gives the continue text focus so a remote's select key acts on it first.
        continueText.requestFocus();

        continueText.setOnClickListener(this);
        bandLayout.setOnClickListener(this);
        camLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);

        // The on-screen back image takes the same path as the back key: dismiss, then the back
        // listener.
        contentView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void showStatus(boolean network, boolean band, boolean cam) {
        // Calls the parent show directly, so no sound is played on this path. The icons are set
        // after showing, and each one is chosen on its own flag.
        super.show();
        networkStatusImage.setImageResource(network ? R.drawable.adjusting_right_icon : R.drawable.wrong_icon);
        bandStatusImage.setImageResource(band ? R.drawable.adjusting_right_icon : R.drawable.wrong_icon);
        camStatusImage.setImageResource(cam ? R.drawable.adjusting_right_icon : R.drawable.wrong_icon);
    }

    /**
     * Marks only the given item as right and leaves the other two icons as they are, so several
     * calls can clear errors one at a time.
     */
    public void setErrorStatus(ErrorType errorType) {
        switch (errorType) {
            case NETWORK:
                networkStatusImage.setImageResource(R.drawable.adjusting_right_icon);
                break;
            case BAND:
                bandStatusImage.setImageResource(R.drawable.adjusting_right_icon);
                break;
            case CAM:
                camStatusImage.setImageResource(R.drawable.adjusting_right_icon);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id. With no listener set, clicks are ignored. Ids without a case,
        // such as the back image, are handled elsewhere.
        switch (view.getId()) {
            case R.id.tv_continue:
                if (clickListener != null) {
                    clickListener.onContinueClick();
                }
                break;
            case R.id.layout_network:
                if (clickListener != null) {
                    clickListener.onNetworkClick();
                }
                break;
            case R.id.layout_cam:
                if (clickListener != null) {
                    clickListener.onCamClick();
                }
                break;
            case R.id.layout_band:
                if (clickListener != null) {
                    clickListener.onBandClick();
                }
                break;
        }
    }


    public interface OnClickListener {
        void onNetworkClick();

        void onCamClick();

        void onBandClick();

        void onContinueClick();
    }

    public enum ErrorType {
        NETWORK,
        BAND,
        CAM
    }

    @Override
    public void show() {
        // The sound helper is created on the first show and reused after that. The sound plays
        // every time show is called.
        super.show();
        if (soundPool == null) {
            soundPool = new SoundPoolUtil(getContext());
        }
        soundPool.playDefaultSound();
    }

    @Override
    public void onBackPressed() {
        // Dismisses before notifying, so the listener sees the dialog already closed.
        dismiss();
        if (backActionListener != null) {
            backActionListener.onBack();
        }
    }

    public void setBackActionListener(DialogPause.BackActionListener backActionListener) {
        this.backActionListener = backActionListener;
    }
}
