/*
 * Gson model of one analysed replay unit: score and reliability as numbers, a video path, a
 * validity flag, low-reliability flags and a frame map of part scores. The seconds mode also adds
 * a start time and a calorie value.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

import java.util.List;

public class ReplayAnalyzeBean {
    /**
     * sortNo : 1
     * unitId : 748e50033897490e9134e71de6326263
     * totalScore : 70.93
     * reliability : 73.428
     * videoURL : ssi/20180611/user0-1528730242125-handle-1-2-2d.mp4
     * valid : true
     * svalues : [8.347054167695259,16.204076723935022]
     * offsets : []
     * quality : 60
     * lowReliabilityFailParam : false
     * lowReliabilityLostParam : false
     */

    public String sortNo;
    public String unitId;
    /**
     * totalScore is a boxed Double and stays null when missing, while reliability defaults to 0;
     * unboxing a null totalScore throws NullPointerException.
     */
    public Double totalScore;
    public double reliability;
    public String videoURL;
    public boolean valid;
    public FrameMapBean frameMap;
    /**
     * Holds Doubles, e.g. the sample's two values near 8.35 and 16.20.
     */
    public List<Double> svalues;
    public List<?> offsets;
    public String quality;
    public boolean lowReliabilityFailParam;//低可靠性
    public boolean lowReliabilityLostParam;//关键点缺失

    //秒模式特有
    public String startTime;
    public double calorie;

    /**
     * gravity : []
     * keypoints : []
     */

    public SsiModelBeanX ssiModel;

    public static class FrameMapBean {
        public AdditionalProperties1Bean additionalProperties1;
    }

    public static class AdditionalProperties1Bean {
        public List<PartScoreArrayBean> partScoreArray;
        public SsiModelBean ssiModel;
        public boolean valid;

        public static class PartScoreArrayBean {
            public String reliability;
            public String score;
        }

        public static class SsiModelBean {
            public List<?> gravity;
            public List<?> keypoints;
        }
    }

    public static class SsiModelBeanX {
        public List<?> gravity;
        public List<?> keypoints;
    }
}
