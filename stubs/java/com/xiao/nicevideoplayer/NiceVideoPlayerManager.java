// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.NiceVideoPlayerManager: only the members this app calls.
package com.xiao.nicevideoplayer;

/** Keeps the one player that is playing: starting another releases it. */
public final class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer4 currentPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer4 player) {
        if (currentPlayer != player) {
            releaseNiceVideoPlayer();
            currentPlayer = player;
        }
    }

    void forget(NiceVideoPlayer4 player) {
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public void releaseNiceVideoPlayer() {
        if (currentPlayer != null) {
            NiceVideoPlayer4 player = currentPlayer;
            currentPlayer = null;
            player.release();
        }
    }

    /** Back key: a full-screen player goes back to its place and true is returned (key consumed). */
    public boolean onBackPressd() {
        return currentPlayer != null && currentPlayer.exitFullScreen();
    }
}
