// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.NiceVideoPlayer4: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A video view over android.media.MediaPlayer, drawn on a TextureView, with a controller on top.
 * States: STATE_IDLE → setUp/start → PREPARING → PREPARED → PLAYING ⇄ PAUSED (BUFFERING_* while
 * the stream stalls) → COMPLETED, or ERROR; each change is told to the controller.
 */
public class NiceVideoPlayer4 extends FrameLayout implements INiceVideoPlayer {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    /** ijkplayer; played here by the platform player as well. */
    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    private static final String TAG = "NiceVideoPlayer";
    /** Last positions by URL, kept for continueFromLastPosition while the process lives. */
    private static final Map<String, Long> SAVED_POSITIONS = new HashMap<>();

    private final FrameLayout container;
    private View renderView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private NiceVideoPlayerController controller;
    private OnVideoPrepared onVideoPrepared;
    /**
     * This stub defaults to TYPE_NATIVE and plays every type through android.media.MediaPlayer,
     * whereas the library's NiceVideoPlayer defaults to TYPE_IJK and plays that type through
     * ijkplayer.
     */
    private int playerType = TYPE_NATIVE;
    private int currentState = STATE_IDLE;
    private int currentMode = MODE_NORMAL;
    private String url;
    private Map<String, String> headers;
    private int bufferPercentage;
    private boolean continueFromLastPosition = true;
    private long skipToPosition;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public NiceVideoPlayer4(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer4(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    @Override
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        // A controller its host already placed (VideoReview lays it over the video itself) stays there.
        if (controller.getParent() == null) {
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** As setController; with takeFocus the controller gets the focus, so it receives the remote's keys. */
    public void setController(NiceVideoPlayerController controller, boolean takeFocus) {
        setController(controller);
        if (takeFocus) {
            controller.setFocusable(true);
            controller.requestFocus();
        }
    }

    public void setOnVideoPrepared(OnVideoPrepared onVideoPrepared) {
        this.onVideoPrepared = onVideoPrepared;
    }

    /** Whether playback of a URL resumes where it last stopped (default true). */
    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    @Override
    public void start() {
        if (currentState == STATE_COMPLETED || currentState == STATE_ERROR) {
            restart();
            return;
        }
        if (currentState != STATE_IDLE) {
            Log.d(TAG, "start() ignored in state " + currentState);
            return;
        }
        if (url == null) {
            Log.w(TAG, "start() before setUp()");
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mediaPlayer = createMediaPlayer();
        if (renderView == null) {
            renderView = createRenderView();
            container.addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        openMediaPlayer();
    }

    @Override
    public void start(long position) {
        skipToPosition = position;
        start();
    }

    @Override
    public void restart() {
        if (currentState == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (currentState == STATE_COMPLETED || currentState == STATE_ERROR) {
            mediaPlayer.reset();
            openMediaPlayer();
        } else {
            Log.d(TAG, "restart() ignored in state " + currentState);
        }
    }

    /** Continues a paused video (e.g. after the screen comes back); does nothing in other states. */
    public void resume() {
        if (isPaused() || isBufferingPaused()) {
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            restart();
        }
    }

    @Override
    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void seekTo(long position) {
        if (hasMedia()) {
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return currentState == STATE_PREPARING;
    }

    @Override
    public boolean isBufferingPlaying() {
        return currentState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isBufferingPaused() {
        return currentState == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    public boolean isFullScreen() {
        return currentMode == MODE_FULL_SCREEN;
    }

    /** True once the media is prepared (its duration and position are known). */
    private boolean hasMedia() {
        return mediaPlayer != null && currentState != STATE_IDLE && currentState != STATE_PREPARING
                && currentState != STATE_ERROR;
    }

    @Override
    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /** Moves the player into the activity's content view, over everything else. */
    public void enterFullScreen() {
        Activity activity = findActivity(getContext());
        if (currentMode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentMode = MODE_FULL_SCREEN;
        if (controller != null) {
            controller.onPlayModeChanged(currentMode);
        }
    }

    /** Puts the player back where it was; returns false when it was not in full screen. */
    public boolean exitFullScreen() {
        if (currentMode != MODE_FULL_SCREEN) {
            return false;
        }
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentMode = MODE_NORMAL;
        if (controller != null) {
            controller.onPlayModeChanged(currentMode);
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (renderView != null) {
            container.removeView(renderView);
            renderView = null;
        }
        setSurface(null);
        bufferPercentage = 0;
        container.setKeepScreenOn(false);
        currentState = STATE_IDLE;
    }

    /** Saves the position, leaves full screen, frees the player and resets the controller. */
    public void release() {
        if (url != null && (isPlaying() || isBufferingPlaying() || isPaused() || isBufferingPaused())) {
            SAVED_POSITIONS.put(url, getCurrentPosition());
        } else if (url != null && isCompleted()) {
            SAVED_POSITIONS.put(url, 0L);
        }
        exitFullScreen();
        releasePlayer();
        if (controller != null) {
            controller.reset();
        }
        NiceVideoPlayerManager.instance().forget(this);
    }

    /** The view the video is drawn on; it hands its surface to setSurface when it has one. */
    protected View createRenderView() {
        TextureView textureView = new TextureView(getContext());
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        return textureView;
    }

    /** Called when the video's size is known. */
    protected void onVideoSizeChanged(View renderView, int width, int height) {
    }

    protected void setSurface(Surface newSurface) {
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    private MediaPlayer createMediaPlayer() {
        if (playerType != TYPE_NATIVE) {
            Log.d(TAG, "player type " + playerType + " is played by android.media.MediaPlayer");
        }
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                mp.start();
                long position = skipToPosition;
                if (continueFromLastPosition && SAVED_POSITIONS.containsKey(url)) {
                    position = SAVED_POSITIONS.get(url);
                }
                if (position > 0) {
                    mp.seekTo((int) position);
                }
                skipToPosition = 0;
                setState(STATE_PLAYING);
                if (onVideoPrepared != null) {
                    onVideoPrepared.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                container.setKeepScreenOn(false);
                setState(STATE_COMPLETED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "error " + what + "/" + extra + " playing " + url);
                container.setKeepScreenOn(false);
                setState(STATE_ERROR);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
                        setState(STATE_BUFFERING_PAUSED);
                    } else if (currentState == STATE_PLAYING) {
                        setState(STATE_BUFFERING_PLAYING);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (currentState == STATE_BUFFERING_PLAYING) {
                        setState(STATE_PLAYING);
                    } else if (currentState == STATE_BUFFERING_PAUSED) {
                        setState(STATE_PAUSED);
                    }
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                NiceVideoPlayer4.this.onVideoSizeChanged(renderView, width, height);
            }
        });
        return player;
    }

    private void openMediaPlayer() {
        container.setKeepScreenOn(true);
        try {
            mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url), headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + url, e);
            container.setKeepScreenOn(false);
            setState(STATE_ERROR);
        }
    }

    private void setState(int state) {
        currentState = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    public interface OnVideoPrepared {
        void onPrepared();
    }
}
