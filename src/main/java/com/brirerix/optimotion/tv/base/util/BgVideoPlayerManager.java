/*
 * Keeps a process-wide singleton that lazily builds and then reuses one IjkMediaPlayer. It also
 * hands out Android MediaPlayer objects, holding on to only the most recent one.
 */
package com.brirerix.optimotion.tv.base.util;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class BgVideoPlayerManager {
    private static BgVideoPlayerManager instance;
    private IMediaPlayer ijkPlayer;
    private MediaPlayer mediaPlayer;

    private BgVideoPlayerManager() {
    }

    public static BgVideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new BgVideoPlayerManager();
        }
        return instance;
    }

    /**
     * The three player-category options are set only when the player is first built. Later calls
     * return that same configured instance without touching its options again.
     */
    public IMediaPlayer getIjkPlayer() {
        if (ijkPlayer == null) {
            ijkPlayer = new IjkMediaPlayer();
            ((IjkMediaPlayer) ijkPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30);
            ((IjkMediaPlayer) ijkPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ((IjkMediaPlayer) ijkPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
        }
        return ijkPlayer;
    }

    /**
     * Any earlier player is released before a new one is built. A caller still holding the old
     * reference then has a released, unusable object.
     */
    public MediaPlayer createMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

}
