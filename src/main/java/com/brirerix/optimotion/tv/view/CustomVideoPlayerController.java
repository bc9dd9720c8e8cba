/*
 * A TV video-player controller layered over a NiceVideoPlayer: it inflates its own overlay, maps
 * each play-state code from the player to the visibility of the loading, error and completed
 * panels, and moves a CustomProgressView from the player's position on every progress tick.
 * Seeking runs the other way: the progress view reports a percentage, which is scaled by the
 * player's duration and passed to seekTo. Remote keys are handled in onKeyDown: left and right go
 * to the progress view, and center or enter starts, pauses or resumes the player. The player
 * reference comes from the superclass, so setNiceVideoPlayer must run before any click, key or
 * progress tick reaches this controller. Clarity lists, the play mode and two listeners are
 * supplied by the host through setters.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.xiao.nicevideoplayer.ChangeClarityDialog;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.INiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayerController;

import java.util.ArrayList;
import java.util.List;

public class CustomVideoPlayerController extends NiceVideoPlayerController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ChangeClarityDialog.OnClarityChangedListener {

    private static final String TAG = "TxVideoPlayerController";
    private Context mContext;
    private ImageView mImage;
    private ImageView mCenterStart;
    private CustomProgressView mSeek;
    private LinearLayout mLoading;
    private TextView mLoadText;
    private LinearLayout mChangePositon;
    private TextView mChangePositionCurrent;
    private ProgressBar mChangePositionProgress;
    private LinearLayout mError;
    private TextView mRetry;
    private LinearLayout mCompleted;
    private TextView mReplay;
    /**
     * Null until showClarityDialog gets more than one clarity; after that it is the list indexed
     * by mDefinitionIndex and by the index passed to onClarityChanged.
     */
    private List<Clarity> mClarities;
    private int mDefinitionIndex;
    private ChangeClarityDialog mChangeClarityDialog;
    private OnPlayStateChangeListener playStateChangeListener;
    /**
     * Set only by lockControls() and never cleared in this class; while true, onKeyDown skips all
     * of its own key handling.
     */
    private boolean lockControls;
    /**
     * Set by setMode: 2 (camera) counts for isCameraMode; the default 1 (normal) does not.
     */
    private int playMode = 1;
    private LinearLayout progressParent;
    /**
     * Called only when center or enter pauses a running player, not on start or resume.
     */
    private OnRemoconListener remoconListener;

    public CustomVideoPlayerController(Context context) {
        this(context, null);
    }

    public CustomVideoPlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomVideoPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Passing this as the root with attachToRoot true adds the inflated views as children of
        // the controller, so the findViewById calls below search this controller's own children.
        LayoutInflater.from(mContext).inflate(R.layout.layout_custom_video_palyer_controller, this, true);
        mCenterStart = (ImageView) findViewById(R.id.center_start);
        mImage = (ImageView) findViewById(R.id.image);
        mSeek = (CustomProgressView) findViewById(R.id.seek);
        mLoading = (LinearLayout) findViewById(R.id.loading);
        mLoadText = (TextView) findViewById(R.id.load_text);
        mChangePositon = (LinearLayout) findViewById(R.id.change_position);
        mChangePositionCurrent = (TextView) findViewById(R.id.change_position_current);
        mChangePositionProgress = (ProgressBar) findViewById(R.id.change_position_progress);
        mError = (LinearLayout) findViewById(R.id.error);
        mRetry = (TextView) findViewById(R.id.retry);
        mCompleted = (LinearLayout) findViewById(R.id.completed);
        mReplay = (TextView) findViewById(R.id.replay);
        progressParent = (LinearLayout) findViewById(R.id.progress_parent);

        mCenterStart.setOnClickListener(this);
        mRetry.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        // The progress view reports a percentage, not a time: with a duration of 60000 ms and pro
        // 25, the seek target is 60000 * 25 / 100 = 15000 ms.
        mSeek.setOnChangeListener(new CustomProgressView.OnChangeListener() {
            @Override
            public void onChanged(double pro) {
                System.out.println("onTimeChange " + pro);
                // A paused player is restarted before seeking, so the jump resumes playback
                // instead of leaving it paused at the new spot.
                if (mNiceVideoPlayer.isBufferingPaused() || mNiceVideoPlayer.isPaused()) {
                    mNiceVideoPlayer.restart();
                }
                double time = mNiceVideoPlayer.getDuration();
                double duration = time * pro / 100.0;
                mNiceVideoPlayer.seekTo((long) duration);
            }
        });

        this.setOnClickListener(this);
    }

    /**
     * 返回图片控件
     */
    @Override
    public ImageView imageView() {
        return mImage;
    }

    @Override
    public void setImage(@DrawableRes int resId) {
        mImage.setImageResource(resId);
    }

    @Override
    public void setNiceVideoPlayer(INiceVideoPlayer niceVideoPlayer) {
        super.setNiceVideoPlayer(niceVideoPlayer);
        // Lets showClarityDialog run before the player is attached: the clarity chosen earlier is
        // loaded as soon as the player arrives, and a single-clarity or empty setup leaves the
        // player untouched.
        if (mClarities != null && mClarities.size() > 1) {
            mNiceVideoPlayer.setUp(mClarities.get(mDefinitionIndex).videoUrl, null);
        }
    }

    /**
     * 设置清晰度
     */
    public void showClarityDialog(List<Clarity> clarities, int defaultClarityIndex) {
        // With no list or only one clarity there is nothing to choose from, so neither mClarities
        // nor the player is changed.
        if (clarities == null || clarities.size() <= 1) return;

        mClarities = clarities;
        mDefinitionIndex = defaultClarityIndex;
        List<String> clarityNames = new ArrayList<>();
        for (Clarity clarity : clarities) {
            // Each entry's label joins the grade and p fields with a space, in the same order as
            // the list, so a dialog index maps straight back to a list index.
            clarityNames.add(clarity.grade + " " + clarity.p);
        }
        mChangeClarityDialog = new ChangeClarityDialog(mContext);
        mChangeClarityDialog.setClarityGrade(clarityNames, defaultClarityIndex);
        mChangeClarityDialog.setOnClarityCheckedListener(this);
        if (mNiceVideoPlayer != null) {
            mNiceVideoPlayer.setUp(clarities.get(defaultClarityIndex).videoUrl, null);
        }
    }

    @Override // OnClarityChangedListener
    public void onClarityChanged(int clarityIndex) {
        // clarityIndex indexes mClarities, so showClarityDialog must have stored a list of at
        // least two entries before this callback can fire.
        final Clarity clarity = mClarities.get(clarityIndex);
        // 保存当前播放位置，切换清晰度后从该位置继续播放
        long currentPosition = mNiceVideoPlayer.getCurrentPosition();
        // The old player is released before the new URL is set up, and start(currentPosition) then
        // begins the new stream at the position saved above.
        mNiceVideoPlayer.releasePlayer();
        mNiceVideoPlayer.setUp(clarity.videoUrl, null);
        mNiceVideoPlayer.start(currentPosition);
    }

    @Override
    public void onClarityNotChanged() {

    }

    @Override
    public void onPlayModeChanged(int vectorSelect) {
        switch (vectorSelect) {
            default:
                break;
        }

    }

    @Override
    public void showChangeVolume(int vectorSelect) {

    }

    @Override
    public void showChangeBrightness(int vectorSelect) {

    }

    @Override
    public void hideChangeVolume() {

    }

    @Override
    public void hideChangeBrightness() {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // The host listener is told first, before this controller changes any of its own views for
        // the new state.
        if (playStateChangeListener != null) {
            playStateChangeListener.onPlayStateChanged(playState);
        }

        switch (playState) {
            // Shows the loading panel with the preparing text and hides the cover image, error,
            // completed and start-button views.
            case 1:
                hideImage();
                mLoading.setVisibility(VISIBLE);
                mLoadText.setText(R.string.videoplayer_preparing);
                mError.setVisibility(GONE);
                mCompleted.setVisibility(GONE);
                mCenterStart.setVisibility(GONE);
                break;
            case 2:
                // Progress ticks start here; cases -1 and 7 stop them again.
                startUpdateProgressTimer();
                break;
            case 3:
                // In this state the image is hidden only in camera mode.
                if (isCameraMode()) {
                    hideImage();
                }
                // States 3 and 4 both hide the loading panel; 5 and 6 show it with the buffering
                // text.
                mLoading.setVisibility(GONE);
                break;
            case 4:
                mLoading.setVisibility(GONE);
                break;
            case 5:
                mLoading.setVisibility(VISIBLE);
                mLoadText.setText(R.string.videoplayer_buffering);
                break;
            case 6:
                mLoading.setVisibility(VISIBLE);
                mLoadText.setText(R.string.videoplayer_buffering);
                break;
            case -1:
                // Both -1 and 7 stop the progress ticks; -1 then shows the error panel, while 7
                // brings back the cover image with the completed panel.
                cancelUpdateProgressTimer();
                mError.setVisibility(VISIBLE);
                break;
            case 7:
                cancelUpdateProgressTimer();
                mImage.setVisibility(VISIBLE);
                mCompleted.setVisibility(VISIBLE);
                break;
        }

    }

    @Override
    public void hideImage() {
        mImage.setVisibility(GONE);
    }

    @Override
    public void reset() {
        // Puts the overlay back into its idle layout: the timer is stopped, both progress bars go
        // to zero and only the start button and cover image stay visible.
        cancelUpdateProgressTimer();
        mSeek.setProgress(0.0);
        mSeek.setSecondaryProgress(0);
        mCenterStart.setVisibility(VISIBLE);
        mImage.setVisibility(VISIBLE);
        mLoading.setVisibility(GONE);
        mError.setVisibility(GONE);
        mCompleted.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The center button only starts an idle player; pressing it in any other state does
        // nothing here.
        if (v == mCenterStart) {
            if (mNiceVideoPlayer.isIdle()) {
                mNiceVideoPlayer.start();
            }
        } else if (v == mRetry) {
            mNiceVideoPlayer.restart();
        } else if (v == mReplay) {
            // Replay reuses the retry button's click, so both end in restart().
            mRetry.performClick();
        } else if (v == this) {
            if (!mNiceVideoPlayer.isPlaying() && !mNiceVideoPlayer.isPaused() && !mNiceVideoPlayer.isBufferingPlaying()) {
                mNiceVideoPlayer.isBufferingPaused();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mNiceVideoPlayer.isBufferingPaused() || mNiceVideoPlayer.isPaused()) {
            mNiceVideoPlayer.restart();
        }
        // The long duration times the int progress is computed as a long and then divided as a
        // float: 60000 ms at progress 40 gives 24000 ms.
        long time = (long) (mNiceVideoPlayer.getDuration() * seekBar.getProgress() / 100.0f);
        mNiceVideoPlayer.seekTo(time);
    }

    @Override
    public void updateProgress() {
        long position = mNiceVideoPlayer.getCurrentPosition();
        long duration = mNiceVideoPlayer.getDuration();
        int bufferPercentage = mNiceVideoPlayer.getBufferPercentage();
        mSeek.setSecondaryProgress(bufferPercentage);
        // The ratio is rounded up to a whole percent: position 12345 with duration 60000 gives
        // 20.575, shown as 21. With a duration of 0 the float division yields Infinity, or NaN
        // when the position is also 0, and the int cast turns these into Integer.MAX_VALUE or 0.
        int progress = (int) Math.ceil(position * 100f / duration);
        mSeek.setProgress(progress);
        if (playStateChangeListener != null) {
            // 通知播放进度
            playStateChangeListener.onProgressUpdate(position);
        }
    }

    @Override
    public void showChangePosition(long newPosition, int offset) {
        mChangePositon.setVisibility(VISIBLE);
        // newPosition is scaled by offset as a percentage before formatting: newPosition 60000
        // with offset 30 shows 18000 ms. The same offset also moves the main progress view.
        long newPositionProgress = (long) (newPosition * offset / 100.0f);
        mChangePositionCurrent.setText(NiceUtil.formatTime(newPositionProgress));
        mChangePositionProgress.setProgress(offset);

        mSeek.setProgress(offset);
    }

    @Override
    public void hideChangePosition() {
        mChangePositon.setVisibility(GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With controls locked, every key goes straight to the superclass, which skips the seeking
        // and play and pause handling below.
        if (lockControls) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right seek only outside camera mode.
                if (!isCameraMode()) {
                    mSeek.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // One key cycles the player: idle starts it, playing or buffering-while-playing
                // pauses it, and paused or buffering-while-paused resumes it through restart().
                if (mNiceVideoPlayer.isIdle()) {
                    mNiceVideoPlayer.start();
                } else if (mNiceVideoPlayer.isPlaying() || mNiceVideoPlayer.isBufferingPlaying()) {
                    mNiceVideoPlayer.pause();
                    if (remoconListener != null) {
                        remoconListener.onRemoconKey();
                    }
                } else if (mNiceVideoPlayer.isPaused() || mNiceVideoPlayer.isBufferingPaused()) {
                    mNiceVideoPlayer.restart();
                }
                if (!mNiceVideoPlayer.isPlaying() && !mNiceVideoPlayer.isPaused() && !mNiceVideoPlayer.isBufferingPlaying()) {
                    mNiceVideoPlayer.isBufferingPaused();
                }
                break;
            // The remaining keys are only logged; like the cases above, they fall through to the
            // superclass call, whose result is what this method returns.
            case KeyEvent.KEYCODE_0:
                Log.d(TAG, "0--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                Log.d(TAG, "setting--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                Log.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                Log.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Log.d(TAG, "voice mute--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                Log.d(TAG, "info--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d(TAG, "up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d(TAG, "down--->");
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.d(TAG, "voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.d(TAG, "voice down--->");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isCameraMode() {
        return playMode == 2;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        playStateChangeListener = onPlayStateChangeListener;
    }

    /**
     * Makes the overlay inert for viewing only: the progress view is locked, the start button
     * loses its image and focusability, and the progress container drops its background and
     * padding and shrinks to its content height.
     */
    public void lockControls() {
        lockControls = true;
        mSeek.lock();
        mCenterStart.setImageBitmap(null);
        mCenterStart.setFocusable(false);
        mCenterStart.setFocusableInTouchMode(false);
        progressParent.setBackground(null);
        progressParent.setPadding(0, 0, 0, 0);
        progressParent.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setLenght(long length) {

    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * Only the value 2 changes behavior, through isCameraMode: state 3 then hides the cover image,
     * and left and right stop seeking.
     */
    public void setMode(int mode) {
        this.playMode = mode;
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChanged(int playState);

        void onProgressUpdate(long l);
    }

    public void setOnRemoconListener(OnRemoconListener remoconListener) {
        this.remoconListener = remoconListener;
    }

    public interface OnRemoconListener {
        void onRemoconKey();
    }
}
