/*
 * Carries the account code, an end-of-play flag, the member level, the play style and the video id
 * on top of BaseEntity. Each is read and written through a plain getter and setter pair. No field
 * is checked, and unset numbers read as zero while the flag reads false.
 */
package com.brirerix.optimotion.tv.classcenter.bean;

import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;

public class AnalyseBean extends BaseEntity {

    /**
     * videoId : 结束的视频ID
     */

    private String accountCode;
    private boolean endPlay;
    private int memberLevel;
    private int playStyle;
    /**
     * This is an int, while LessonDetailBean.Videos keeps videoId as a String, so moving an id
     * between them needs parsing.
     */
    private int videoId;

    public String getAccountCode() {
        return this.accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public boolean isEndPlay() {
        return this.endPlay;
    }

    public void setEndPlay(boolean endPlay) {
        this.endPlay = endPlay;
    }

    public int getMemberLevel() {
        return this.memberLevel;
    }

    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }

    public int getPlayStyle() {
        return this.playStyle;
    }

    public void setPlayStyle(int playStyle) {
        this.playStyle = playStyle;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
