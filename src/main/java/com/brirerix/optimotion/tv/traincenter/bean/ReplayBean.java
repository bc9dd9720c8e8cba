package com.brirerix.optimotion.tv.traincenter.bean;

/**
 * Minimal replay entry: a unit id, a video path, a double score (58.45 in the sample) and an
 * integer start time (12).
 */
public class ReplayBean {

    /**
     * unitId : e93f6b10225d4e528f0a0243b7443560
     * videoURL : ssi/20180110/user0-1515586094736-2.mp4
     * totalScore : 58.45
     * startTime : 12
     */

    public String unitId;
    public double totalScore;
    public int startTime;
    public String videoURL;
}
