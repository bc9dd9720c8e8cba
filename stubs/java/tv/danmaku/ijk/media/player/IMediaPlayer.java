// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer: only the members this app calls.
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public interface IMediaPlayer {

    void setDisplay(SurfaceHolder holder);

    void setDataSource(IMediaDataSource dataSource);

    void setLooping(boolean looping);

    void prepareAsync();

    void reset();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
