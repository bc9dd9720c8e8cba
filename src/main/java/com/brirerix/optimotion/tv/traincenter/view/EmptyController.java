/*
 * Lets a video player run with no on-screen controls while still reporting play-state changes to a
 * listener of the CustomVideoPlayerController type. The listener must be set before playback if
 * early state changes are to be seen.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.brirerix.optimotion.tv.view.CustomVideoPlayerController;
import com.xiao.nicevideoplayer.ChangeClarityDialog;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

/**
 * A controller with no visible UI. Every callback is empty except onPlayStateChanged(int), which forwards to the
 * play-state listener.
 */
public class EmptyController extends NiceVideoPlayerController implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ChangeClarityDialog.OnClarityChangedListener{

    /**
     * Null until setOnPlayStateChangeListener is called, and can be replaced or cleared at any
     * time by passing another value or null.
     */
    private CustomVideoPlayerController.OnPlayStateChangeListener playStateListener;

    public EmptyController(Context context) {
        super(context);
    }

    public void setOnPlayStateChangeListener(CustomVideoPlayerController.OnPlayStateChangeListener listener) {
        playStateListener = listener;
    }

    @Override
    public void onPlayStateChanged(int mode) {
        // State changes that arrive while no listener is set are dropped, not queued.
        if(playStateListener != null)
            playStateListener.onPlayStateChanged(mode);
    }

    @Override
    public void onClarityNotChanged() {

    }

    @Override
    public void onClarityChanged(int pos) {

    }

    @Override
    public void showChangeVolume(int curPos) {

    }

    /**
     * There is nothing to reset, since this controller keeps no progress or view state.
     */
    @Override
    public void reset() {

    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void onPlayModeChanged(int curPos) {

    }

    @Override
    public void hideChangeBrightness() {

    }

    @Override
    public void showChangePosition(long position, int bufferPercentage) {

    }

    /**
     * Returns null, so no image view is offered to anything that asks for one.
     */
    @Override
    public ImageView imageView() {
        return null;
    }

    @Override
    public void hideChangePosition() {

    }

    @Override
    public void hideChangeVolume() {

    }

    @Override
    public void showChangeBrightness(int position) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Seek bar events have no effect here, so seeking must be driven from elsewhere.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void setTitle(String s) {

    }

    /**
     * setLenght, setTitle and setImage discard their values, so none are stored for later use.
     */
    @Override
    public void setLenght(long l) {

    }

    @Override
    public void setImage(int resId) {

    }
}
