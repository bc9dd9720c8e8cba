/*
 * A bottom dialog that cannot be cancelled and shows app-upgrade progress in one of three panels:
 * downloading, cancelled or complete. onCreate inflates the layout, binds views and listeners,
 * then shows the panel for the current state. Callers switch panels with the chainable show
 * methods and feed progress through updateProgress. Button clicks and the back key go to a single
 * OnUpgradeEventCallback, which decides what redownload, exit, install and back do. The show and
 * update methods use views bound in onCreate, so the dialog must be created first.
 */
package com.brirerix.optimotion.tv.index.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.azhon.appupdate.dialog.NumberProgressBar;
import com.talveno.aifitness.R;

public class AppUpgradeDialog extends AlertDialog{

    private LinearLayout downloadingLayout;
    private NumberProgressBar progressBar;

    private LinearLayout downloadCancelLayout;
    private Button redownloadButton;
    private Button exitButton;

    private LinearLayout downloadCompleteLayout;
    private Button installButton;

    private final int STATE_DOWNLOADING = 1;
    private final int STATE_CANCEL = 2;
    private final int STATE_COMPLETE = 3;
    /**
     * Starts in the downloading state, so the updateViewState call in onCreate shows the progress
     * panel first.
     */
    private int state = STATE_DOWNLOADING;

    public AppUpgradeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(View.inflate(this.getContext(), R.layout.dialog_app_upgrade, null));
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.up_down_anim);
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 and -2 are the platform values for MATCH_PARENT and WRAP_CONTENT, and gravity 80 is
        // Gravity.BOTTOM. The dialog therefore spans the full width at the bottom of the screen,
        // as tall as its content.
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = 80;
        this.onWindowAttributesChanged(attributes);
        // Touches outside do not dismiss the dialog. The back key is handled separately in
        // onKeyDown and passed to the callback.
        this.setCancelable(false);
        bindViews();
        setListeners();
        // Must run after bindViews, because it uses the bound layouts and buttons.
        updateViewState();
    }

    private void bindViews(){
        downloadingLayout = (LinearLayout)findViewById(R.id.ll_downloading);
        progressBar = (NumberProgressBar)findViewById(R.id.number_progress_bar);
        downloadCancelLayout = (LinearLayout)findViewById(R.id.ll_download_cancel);
        redownloadButton = (Button)findViewById(R.id.btn_redownload);
        exitButton = (Button)findViewById(R.id.btn_exit);
        downloadCompleteLayout = (LinearLayout)findViewById(R.id.ll_download_complete);
        installButton = (Button)findViewById(R.id.btn_to_install);
    }

    private void setListeners(){
        if (redownloadButton!=null)
            redownloadButton.setOnClickListener(this::onRedownloadClick);
        if (exitButton!=null)
            exitButton.setOnClickListener(this::onExitClick);
        if (installButton!=null)
            installButton.setOnClickListener(this::onInstallClick);
    }

    private void onRedownloadClick(View view){
        if (upgradeEventCallback!=null)
            upgradeEventCallback.onRedownload();
    }

    private void onExitClick(View view){
        if (upgradeEventCallback!=null)
            upgradeEventCallback.onExit();
    }

    private void onInstallClick(View view){
        if (upgradeEventCallback!=null)
            upgradeEventCallback.onInstall();
    }

    /**
     * Each state makes exactly one of the three panels visible. The cancel and complete states
     * also move focus to that panel's main button so key navigation starts there.
     */
    private void updateViewState(){
        switch (state){
            case STATE_DOWNLOADING:
                downloadingLayout.setVisibility(View.VISIBLE);
                downloadCancelLayout.setVisibility(View.GONE);
                downloadCompleteLayout.setVisibility(View.GONE);
                break;
            case STATE_CANCEL:
                downloadingLayout.setVisibility(View.GONE);
                downloadCancelLayout.setVisibility(View.VISIBLE);
                downloadCompleteLayout.setVisibility(View.GONE);
                redownloadButton.requestFocus();
                break;
            case STATE_COMPLETE:
                downloadingLayout.setVisibility(View.GONE);
                downloadCancelLayout.setVisibility(View.GONE);
                downloadCompleteLayout.setVisibility(View.VISIBLE);
                installButton.requestFocus();
                break;
            default:
                break;
        }
    }


    /**
     * Returns this so calls can be chained, for example updateProgress(30, 100).showDownloading().
     */
    public AppUpgradeDialog updateProgress(int progress,int max){
        progressBar.setProgress(progress);
        progressBar.setMax(max);
        return this;
    }

    public AppUpgradeDialog showDownloading(){
        state = STATE_DOWNLOADING;
        updateViewState();
        return this;
    }

    public AppUpgradeDialog showDownloadCancel(){
        state = STATE_CANCEL;
        updateViewState();
        return this;
    }

    public AppUpgradeDialog showDownloadComplete(){
        state = STATE_COMPLETE;
        updateViewState();
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Back is consumed by returning true whether or not a callback is set, so it never
            // reaches the default dialog handling. Every other key falls through to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                if (upgradeEventCallback!=null)
                    upgradeEventCallback.onBack();
                return true;

                default:
                    break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private OnUpgradeEventCallback upgradeEventCallback;
    /**
     * With no callback set, clicks and back presses do nothing.
     */
    public AppUpgradeDialog setUpgradeEventCallback(OnUpgradeEventCallback upgradeEventCallback){
        this.upgradeEventCallback = upgradeEventCallback;
        return this;
    }

    public interface OnUpgradeEventCallback{
        void onRedownload();
        void onExit();
        void onInstall();
        void onBack();
    }
}
