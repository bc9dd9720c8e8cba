/*
 * Plays a list of recorded clips one at a time and paints two skeletons side by side on a
 * transparent SurfaceView stacked over the player, in step with playback. setReplayData stores the
 * clip list and the parallel teacher and user skeleton lists and prepares the player. playItem
 * then loads the clip at an index, builds a SkeletonDrawer from that index's two JSON objects, and
 * starts the video only once the drawer's analysis finishes. The controller reports back through
 * onPlayStateChanged and onProgressUpdate, and the latter repaints the overlay on each tick. D-pad
 * left and right move between clips: each move clears the old drawer and player, plays the new
 * clip, then tells the listener.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.bean.ReplayBean;
import com.brirerix.optimotion.tv.traincenter.view.ssi.SkeletonDrawer;
import com.brirerix.optimotion.tv.view.CustomVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayer3;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONObject;

public class VideoReview extends FrameLayout implements CustomVideoPlayerController.OnPlayStateChangeListener {
    private final String tag = VideoReview.class.getSimpleName();

    private NiceVideoPlayer3 videoPlayer;
    private CustomVideoPlayerController playerController;
    private SurfaceView skeletonSurface;
    private Fragment fragment;
    private List<ReplayBean> replayBeans;
    /**
     * Start time of the current clip, taken from ReplayBean.startTime. onProgressUpdate multiplies
     * it by 1000 and adds the player position, so a value of 12 and a position of 500 give a
     * skeleton time of 12500.
     */
    private int startOffset;
    /**
     * One index into replayBeans, teacherSkeletons and userSkeletons at once, so the three lists
     * must line up entry for entry.
     */
    private int currentIndex = 0;
    /**
     * Last state reported by the controller; onProgressUpdate paints only while it equals 3.
     */
    private int playState;
    /**
     * Null from clearSkeleton until playItem builds the next one, and no overlay is painted while
     * it is null.
     */
    private SkeletonDrawer skeletonDrawer;
    private JSONObject teacherSsi;
    private JSONObject userSsi;

    private List<JSONObject> teacherSkeletons;
    private List<JSONObject> userSkeletons;

    /**
     * Told the new index after each nextItem or previousItem that actually moves.
     */
    private OnVideoChangedListener videoChangedListener;

    public interface OnVideoChangedListener {
        void onVideoChanged(int position);
    }

    public VideoReview(@NonNull Context context) {
        this(context, null);
    }

    public VideoReview(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views are built exactly once per instance.
     */
    public VideoReview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (videoPlayer != null) {
                    previousItem();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (videoPlayer != null) {
                    nextItem();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPlayStateChanged(int state) {
        playState = state;
    }

    @Override
    public void onProgressUpdate(long position) {
        if (playState == 3 && skeletonDrawer != null) {
            SurfaceHolder surfaceHolder = skeletonSurface.getHolder();
            Canvas canvas = surfaceHolder.lockCanvas();
            // lockCanvas returns null when the surface is not ready; the tick is then skipped and
            // there is nothing to unlock.
            if (canvas == null) {
                return;
            }
            // The player width is split into thirds with integer division before the float
            // conversion. The teacher fills the left third from x 0 and the user the right third
            // from 2 * width, leaving the middle free; a 1920 px player gives width 640 and a user
            // start of 1280.
            float width = videoPlayer.getMeasuredWidth() / 3;
            float height = videoPlayer.getMeasuredHeight();

            float zero = 0;
            float userLeft = 2 * width;

            // Player position in milliseconds plus the clip's start offset, used for both
            // skeletons so they share one timeline.
            int curPos = (int) videoPlayer.getCurrentPosition() + startOffset * 1000;
            if (skeletonDrawer != null) {
                skeletonDrawer.drawSkeleton(zero, zero, width, height, userLeft, zero, width, height, curPos, curPos,
                        canvas);
            }

            // Must follow every successful lockCanvas, or the surface stays locked for later
            // ticks.
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * contentView gets a bottom padding of 25 mm converted to pixels by AutoSizeUtils and holds
     * the player, then the overlay surface. The controller is added to this view after
     * contentView, so it sits above both. setZOrderOnTop with a transparent format lets the
     * surface show over the video.
     */
    private void initViews() {
        FrameLayout contentView = new FrameLayout(getContext());
        contentView.setPadding(0, 0, 0, AutoSizeUtils.mm2px(getContext(), 25));
        addView(contentView);
        videoPlayer = new NiceVideoPlayer3(getContext());
        videoPlayer.setPlayerType(222);
        videoPlayer.resume();
        contentView.addView(videoPlayer);
        skeletonSurface = new SurfaceView(getContext());
        skeletonSurface.setZOrderOnTop(true);
        skeletonSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        contentView.addView(skeletonSurface);
        playerController = new CustomVideoPlayerController(getContext());
        addView(playerController);
        // After addView, contentView carries layout params generated by this FrameLayout, which
        // extend MarginLayoutParams, so the cast holds. That same object is set to fill the parent
        // and then handed to the controller, so both children share it.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerController.setLayoutParams(layoutParams);
    }

    /**
     * Stores the lists by reference and prepares the player for the clip at currentIndex, but
     * builds no skeleton drawer and starts nothing. It must run before playItem, which returns
     * early while the skeleton lists are null.
     */
    public void setReplayData(Fragment fragment, List<ReplayBean> replayBeans, List<JSONObject> teacherSkeletons,
            List<JSONObject> userSkeletons) {
        this.fragment = fragment;
        this.replayBeans = replayBeans;
        this.teacherSkeletons = teacherSkeletons;
        this.userSkeletons = userSkeletons;
        // The first URL is taken at currentIndex. A null or empty list gives an empty URL, and
        // nothing is loaded.
        String videoUrl = this.replayBeans == null || this.replayBeans.isEmpty() ? "" : this.replayBeans.get(currentIndex).videoURL;
        // Video controller initialize.
        playerController.setOnPlayStateChangeListener(this);
        playerController.lockControls();
        videoPlayer.continueFromLastPosition(false);
        videoPlayer.setController(playerController);
        playerController.setPlayCallBackInterval(50);
        playerController.setPlayCallAsyncMode(false);
        videoPlayer.resume();

        if (!TextUtils.isEmpty(videoUrl)) {
            videoPlayer.setUp(videoUrl, null);
            loadThumbnail(videoUrl, playerController.imageView());
        }
    }

    /**
     * index must be valid for all three lists, or get throws IndexOutOfBoundsException.
     * currentIndex changes before the replayBeans check, so a null clip list still moves the
     * index. With an empty URL or a null skeleton, no drawer is built, nothing is painted and the
     * video is not started here.
     */
    public void playItem(int index) {
        if (teacherSkeletons == null || userSkeletons == null) {
            return;
        }
        currentIndex = index;
        JSONObject teacherSkeleton = teacherSkeletons.get(index);
        JSONObject userSkeleton = userSkeletons.get(index);
        if (replayBeans == null) {
            return;
        }
        ReplayBean replayBean = replayBeans.get(index);
        // Shown again because clearSkeleton hides it between clips.
        skeletonSurface.setVisibility(View.VISIBLE);
        startOffset = replayBean.startTime;
        if (!TextUtils.isEmpty(replayBean.videoURL)) {
            loadThumbnail(replayBean.videoURL, playerController.imageView());
            videoPlayer.setUp(replayBean.videoURL, null);

            if (teacherSkeleton != null && userSkeleton != null) {
                teacherSsi = teacherSkeleton;
                userSsi = userSkeleton;
                if (teacherSsi == null || userSsi == null) {
                    Log.e(tag, "ssi null!!!!!!!");
                    return;
                }
                skeletonDrawer = new SkeletonDrawer(getResources().getString(R.string.replay_action_teacher), getResources().getString(R.string.replay_action_user), teacherSsi, userSsi);
                skeletonDrawer.setOffsetMode(SkeletonDrawer.AlignType.ALIGN_NECK);
                skeletonDrawer.setDrawConnections(true);
                skeletonDrawer.setLineColorSlow(Color.GRAY);
                // The video starts only from this callback, after the drawer's analysis finishes.
                skeletonDrawer.startAnalysis(new SkeletonDrawer.AnalyseCallback() {
                    @Override
                    public void onAnalysisFinished() {
                        videoPlayer.start();
                    }
                });
            }
        }
    }

    /**
     * Clears the drawer's cache and drops it so onProgressUpdate stops painting, then releases the
     * player and hides the overlay. Each step checks for null, so it can run after release().
     */
    public void clearSkeleton() {
        if (skeletonDrawer != null) {
            skeletonDrawer.clearCache();
            skeletonDrawer = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (skeletonSurface != null) {
            skeletonSurface.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops at the last clip with no wrap: with three clips at index 2 nothing happens. The
     * pre-increment passes the new index to both playItem and the listener.
     */
    public void nextItem() {
        int size = replayBeans != null ? replayBeans.size() : 0;
        if (size > 0) {
            if (getCurrentItem() < size - 1) {
                clearSkeleton();
                playItem(++currentIndex);
                if (videoChangedListener != null) {
                    videoChangedListener.onVideoChanged(currentIndex);
                }
            }
        }
    }

    /**
     * Stops at index 0, mirroring nextItem.
     */
    public void previousItem() {
        if (currentIndex > 0) {
            clearSkeleton();
            playItem(--currentIndex);
            if (videoChangedListener != null) {
                videoChangedListener.onVideoChanged(currentIndex);
            }
        }
    }

    /**
     * clearSkeleton already releases the player once. The controller and player are then released
     * and nulled, along with the listener and fragment, so key presses fall back to the default
     * handling and no thumbnails load.
     */
    public void release() {
        clearSkeleton();
        if (playerController != null) {
            playerController.release();
            playerController = null;
        }
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        videoChangedListener = null;
        fragment = null;
    }

    public void setOnVideoChangedListener(OnVideoChangedListener onVideoChangedListener) {
        this.videoChangedListener = onVideoChangedListener;
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    /**
     * Glide is bound to the fragment's lifecycle. With no fragment, before setReplayData or after
     * release, no thumbnail is requested.
     */
    private void loadThumbnail(String videoUrl, ImageView thumbImageView) {
        if (fragment != null) {
            Glide.with(fragment).load(videoUrl).into(thumbImageView);
        }
    }
}
