package com.brirerix.optimotion.tv.traincenter.bean;

/**
 * One ranking row from JSON. Every value, scores included, is a String, so ScoreRankingAdapter
 * shows totalScore as is, and sorting by score needs parsing first.
 */
public class RankingBean {

    /**
     * logId : 36846bd69f724d8397507b2eade1dbee
     * totalScore : 88
     * accuracyScore : 42
     * calorieScore : 7
     * difficultyScore : 39
     * videoId : aa3277526efa45aea732f26b9499f3a6
     * playTime : 00:01:40
     * calorieDevice : 13
     * calorieVideo : 7
     */

    public String logId;
    public String totalScore;
    public String accuracyScore;
    public String calorieScore;
    public String difficultyScore;
    public String videoId;
    public String playTime;//单课所花总时间（day）
    public String calorieDevice;
    public String nickname;
    public String memberCode;
    public String calorieVideo;
}
