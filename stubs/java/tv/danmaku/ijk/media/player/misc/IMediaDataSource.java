// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource: only the members this app calls.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/** A random-access byte source the player reads media from. */
public interface IMediaDataSource {

    /** Copies up to size bytes at position into buffer[offset..]; returns the count, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
