// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.NiceUtil: only the members this app calls.
package com.xiao.nicevideoplayer;

import java.util.Locale;

public final class NiceUtil {

    private NiceUtil() {
    }

    /** Formats milliseconds as "mm:ss", or "H:mm:ss" from one hour on; negative values count as 0. */
    public static String formatTime(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
