// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.NiceVideoPlayerController: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The overlay a player shows above its video. The player reports its state through
 * onPlayStateChanged/onPlayModeChanged and reset; while the progress timer runs, updateProgress
 * is called every setPlayCallBackInterval ms, on the main thread unless async mode is on.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {

    protected INiceVideoPlayer mNiceVideoPlayer;

    private int progressIntervalMs = 1000;
    private boolean progressAsync;
    private HandlerThread progressThread;
    private ProgressTick progressTick;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public NiceVideoPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNiceVideoPlayer(INiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    public abstract void setTitle(String title);

    public abstract void setImage(int resId);

    /** The thumbnail shown before and after playback (may be null). */
    public abstract ImageView imageView();

    /** The video's length in ms, for controllers that show it before playback. */
    public abstract void setLenght(long length);

    /** playState: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed. */
    public abstract void onPlayStateChanged(int playState);

    /** playMode: see NiceVideoPlayer4.MODE_NORMAL / MODE_FULL_SCREEN. */
    public abstract void onPlayModeChanged(int playMode);

    /** Back to the look before playback; called when the player is released or gets this controller. */
    public abstract void reset();

    /** Called by the progress timer. */
    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();

    public void hideImage() {
        ImageView image = imageView();
        if (image != null) {
            image.setVisibility(GONE);
        }
    }

    /** How often (ms) updateProgress runs while the timer is on. */
    public void setPlayCallBackInterval(int intervalMs) {
        progressIntervalMs = Math.max(1, intervalMs);
    }

    /** true: updateProgress runs on a background thread; false: on the main thread. Applies from the next timer start. */
    public void setPlayCallAsyncMode(boolean async) {
        progressAsync = async;
    }

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        Looper looper;
        if (progressAsync) {
            if (progressThread == null) {
                progressThread = new HandlerThread("NiceVideoPlayerProgress");
                progressThread.start();
            }
            looper = progressThread.getLooper();
        } else {
            looper = Looper.getMainLooper();
        }
        progressTick = new ProgressTick(new Handler(looper));
        progressTick.handler.post(progressTick);
    }

    protected void cancelUpdateProgressTimer() {
        if (progressTick != null) {
            progressTick.cancelled = true;
            progressTick.handler.removeCallbacks(progressTick);
            progressTick = null;
        }
    }

    /** Stops the timer and its thread; the controller can start the timer again later. */
    public void release() {
        cancelUpdateProgressTimer();
        if (progressThread != null) {
            progressThread.quit();
            progressThread = null;
        }
    }

    private final class ProgressTick implements Runnable {
        final Handler handler;
        volatile boolean cancelled;

        ProgressTick(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (cancelled || mNiceVideoPlayer == null) {
                return;
            }
            updateProgress();
            if (!cancelled) {
                handler.postDelayed(this, progressIntervalMs);
            }
        }
    }
}
