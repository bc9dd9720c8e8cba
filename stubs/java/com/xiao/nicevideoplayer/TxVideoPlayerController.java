// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.TxVideoPlayerController: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A plain controller: thumbnail, title, a loading spinner and "position / length" text. */
public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final ImageView image;
    private final TextView title;
    private final TextView time;
    private final ProgressBar loading;
    private long length;

    public TxVideoPlayerController(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        time = new TextView(context);
        time.setTextColor(Color.WHITE);
        addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        loading = new ProgressBar(context);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        reset();
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    @Override
    public ImageView imageView() {
        return image;
    }

    @Override
    public void setLenght(long length) {
        this.length = length;
        time.setText(NiceUtil.formatTime(length));
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer4.STATE_PREPARING:
            case NiceVideoPlayer4.STATE_BUFFERING_PLAYING:
            case NiceVideoPlayer4.STATE_BUFFERING_PAUSED:
                loading.setVisibility(View.VISIBLE);
                break;
            case NiceVideoPlayer4.STATE_PREPARED:
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer4.STATE_PLAYING:
                hideImage();
                loading.setVisibility(View.GONE);
                break;
            case NiceVideoPlayer4.STATE_PAUSED:
                loading.setVisibility(View.GONE);
                break;
            case NiceVideoPlayer4.STATE_COMPLETED:
            case NiceVideoPlayer4.STATE_ERROR:
                cancelUpdateProgressTimer();
                loading.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Switching between normal and full screen changes nothing on this stub's overlay, unlike the
     * library's controller, which switches its back and full-screen buttons for the new mode.
     */
    @Override
    public void onPlayModeChanged(int playMode) {
    }

    @Override
    public void reset() {
        cancelUpdateProgressTimer();
        image.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        time.setText(NiceUtil.formatTime(length));
    }

    @Override
    protected void updateProgress() {
        time.setText(NiceUtil.formatTime(mNiceVideoPlayer.getCurrentPosition()) + " / "
                + NiceUtil.formatTime(mNiceVideoPlayer.getDuration()));
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        time.setText(NiceUtil.formatTime(duration * newPositionProgress / 100) + " / " + NiceUtil.formatTime(duration));
    }

    @Override
    protected void hideChangePosition() {
    }

    /**
     * Volume and brightness gestures show nothing in this stub, while the library's controller
     * shows an overlay with the new level.
     */
    @Override
    protected void showChangeVolume(int newVolumeProgress) {
    }

    @Override
    protected void hideChangeVolume() {
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
    }

    @Override
    protected void hideChangeBrightness() {
    }
}
