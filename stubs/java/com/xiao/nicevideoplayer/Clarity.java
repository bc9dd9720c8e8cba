// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.Clarity: only the members this app calls.
package com.xiao.nicevideoplayer;

/** One selectable quality of a video: its label (e.g. "HD"), its resolution label (e.g. "720P") and its URL. */
public class Clarity {

    public String grade;
    public String p;
    public String videoUrl;

    public Clarity(String grade, String p, String videoUrl) {
        this.grade = grade;
        this.p = p;
        this.videoUrl = videoUrl;
    }
}
