package com.brirerix.optimotion.tv.traincenter.bean;

/**
 * All three values are strings, including the motion count.
 */
public class PlayAnalyzeParam {
    /*user0CatchNum 指user0在这个人视频的录入id*/
    public String user0CatchNum;
    /*user0MotionNum 指user0这个人出现动作的数量*/
    public String user0MotionNum;
    /*user1CatchNum 指user1这个人对应的录入id*/
    public String user1CatchNum;
}
