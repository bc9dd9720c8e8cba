// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer: only the members this app calls,
// played by the platform's android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String TAG = "IjkMediaPlayer";

    /**
     * Options by category, then name. On the platform player only "an" (no audio) and
     * "start-on-prepared" (default 1: playback starts once prepared, as in ijkplayer) take effect.
     */
    private final Map<Integer, Map<String, Long>> options = new HashMap<>();
    private MediaPlayer player;
    private OnPreparedListener onPreparedListener;

    public void setOption(int category, String name, long value) {
        Map<String, Long> values = options.get(category);
        if (values == null) {
            values = new HashMap<>();
            options.put(category, values);
        }
        values.put(name, value);
        applyOptions();
    }

    private void applyOptions() {
        Map<String, Long> values = options.get(OPT_CATEGORY_PLAYER);
        Long noAudio = values == null ? null : values.get("an");
        if (noAudio != null && noAudio != 0) {
            player().setVolume(0f, 0f);
        }
    }

    /** Created on first use; a released player is replaced by a fresh one. */
    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            bindPreparedListener();
            applyOptions();
        }
        return player;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player().setDisplay(holder);
    }

    @Override
    public void setDataSource(final IMediaDataSource dataSource) {
        player().setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return dataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return dataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                dataSource.close();
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    @Override
    public void prepareAsync() {
        // A call made in the wrong state is only logged here, while ijkplayer's IjkMediaPlayer
        // throws IllegalStateException to the caller.
        try {
            player().prepareAsync();
        } catch (IllegalStateException e) {
            Log.w(TAG, "prepareAsync in a wrong state", e);
        }
    }

    @Override
    public void reset() {
        player().reset();
        applyOptions();
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    private void bindPreparedListener() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Map<String, Long> values = options.get(OPT_CATEGORY_PLAYER);
                Long startOnPrepared = values == null ? null : values.get("start-on-prepared");
                if (startOnPrepared == null || startOnPrepared != 0) {
                    mp.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }
}
