// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.INiceVideoPlayer: only the members this app calls.
package com.xiao.nicevideoplayer;

import java.util.Map;

/** What a controller may ask of its player. */
public interface INiceVideoPlayer {

    void setUp(String url, Map<String, String> headers);

    /** Opens and plays the set-up URL (from idle; from completed or error it plays again). */
    void start();

    /** As start(), then jumps to position (ms) once prepared. */
    void start(long position);

    /** Continues after pause, or plays again after completion or error. */
    void restart();

    void pause();

    void seekTo(long position);

    boolean isIdle();

    boolean isBufferingPlaying();

    boolean isBufferingPaused();

    boolean isPlaying();

    boolean isPaused();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    /** Frees the media player; the URL stays, so start() opens it again. */
    void releasePlayer();
}
