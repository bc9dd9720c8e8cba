package com.brirerix.optimotion.tv.traincenter.bean;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable for Java serialization to work.
 */
public class FinishSettleBean implements Serializable {

    public String logId;
    public String memberCode;
    public String videoId;
    public String areaId;
    public String catalogId;
    public String courseId;
    public String nickname;    //会员昵称
    public double totalScore;    //总得分
    public int total;    //参与用户总数 for 判断rank
    public int rank;    //排名
    /**
     * beatRate is a boxed Double and may be null. Unboxing it without a check throws. A value of
     * 85.5 means 85.5%.
     */
    public Double beatRate;    //打败率（百分数 不带%）
    public int accuracyScore;    //动作准确度得分
    public int timeScore;    //用时得分
    public int calorieScore;    //热量得分
    public int difficultyScore;    //难度得分
    public int cduration;    //课时长
    public boolean hasNext;    //是否还有下一节课
    public String playTime;    //单课所花总时间（day）
    public String calorieDevice;   //手环消耗热量
    public String calorieVideo; //视频消耗热量
    public boolean singlePlay;  //是否是单人播放
    public boolean newRecord;   //是否新纪录
    public String completeLogNum; //累计完成次数
    public boolean isPayCourse; //是否是付费课程
    public boolean isTrial; //是否是试用课程
    public String cCoursName; //课程名称
}
