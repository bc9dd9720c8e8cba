package com.brirerix.optimotion.tv.traincenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Result of choosing replays: one list of scored replay data and one of replay unit descriptions.
 * Every nested class also implements Serializable, so the whole tree can go into an Intent extra.
 * Scores, reliability, start times and quality are strings here, unlike in ReplayAnalyzeBean.
 */
public class ReplayChooseResultBean implements Serializable {

    /**
     * Elements of both lists carry a unitId, which is the field the two shapes share.
     */
    public List<ReplayDatasBean> replayDatas;
    public List<ReplayUnitsBean> replayUnits;

    public static class ReplayDatasBean implements Serializable {
        /**
         * sortNo : 2
         * unitId : 69da4c7790bd4450aefda412e64493d8
         * totalScore : 50
         * reliability : 33
         * valid : true
         * lowReliabilityFailParam : false
         * lowReliabilityLostParam : false
         */

        public String sortNo;
        public String unitId;
        public String totalScore;
        public String reliability;
        public String videoURL;
        public boolean valid;
        public List<?> svalues;
        public List<?> offsets;
        /**
         * This ssiModel is flat, holding gravity and keypoints directly, while
         * ReplayUnitsBean.ssiModel nests them under additionalProperties1.
         */
        public SsiModelBeanX ssiModel;
        public String startTime;
        public boolean lowReliabilityFailParam;//低可靠性
        public boolean lowReliabilityLostParam;//关键点缺失
        public String quality;
        public FrameMapBean frameMap;
    }

    public static class FrameMapBean implements Serializable {

        public AdditionalProperties1Bean additionalProperties1;


        public static class AdditionalProperties1Bean implements Serializable {

            public List<PartScoreArrayBean> partScoreArray;
            public SsiModelBean ssiModel;
            public boolean valid;


            /**
             * Both values are text and must be parsed before any arithmetic or comparison.
             */
            public static class PartScoreArrayBean implements Serializable {
                //环节的分数和可靠性
                public String score;
                public String reliability;
            }

            public static class SsiModelBean implements Serializable {
                public List<?> gravity;
                public List<?> keypoints;
            }

        }
    }


    public static class SsiModelBeanX implements Serializable {
        /**
         * gravity : []
         * keypoints : []
         */

        public List<?> gravity;
        public List<?> keypoints;
    }

    /**
     * startTime and endTime are clock strings with fractional seconds, e.g. "00:00:04.2342"; the
     * trans times are separate fields that are not in the sample.
     */
    public static class ReplayUnitsBean implements Serializable {
        /**
         * startTime : 00:00:04.2342
         * endTime : 00:00:04.4343
         * unitId : 5bfb22e8b2424d179f53ee52cb0e0f53
         * status : 2D
         * ssiFileId : ssi/20180612/user0-1528793605205.ssi
         * quality : 60
         * teacherVideoUrl :
         * bodyAngleTotalScore : 0
         * bodyReliabilityTotalScore : 0
         * isValid : 1
         * sortNo : 0
         * ratio : [1.20731707317073,1.25]
         */

        public String startTime;
        public String endTime;
        public String unitId;
        public String status;
        public String ssiFileId;
        public String quality;
        public String teacherVideoUrl;
        public String bodyAngleTotalScore;
        public String bodyReliabilityTotalScore;
        /**
         * isValid is "1" in the sample: text, not a boolean.
         */
        public String isValid;
        public String sortNo;
        /**
         * Gson fills this wildcard list with Doubles, e.g. 1.25.
         */
        public List<?> ratio;
        public SsiModelBeanXX ssiModel;
        public String transStartTime;
        public String transEndTime;
    }

    /**
     * Puts gravity and keypoints one level down, so readers reach them through
     * ssiModel.additionalProperties1.
     */
    public static class SsiModelBeanXX implements Serializable {

        /**
         * additionalProperties1 : {"gravity":[],"keypoints":[]}
         */
        public AdditionalProperties1BeanX additionalProperties1;


        public static class AdditionalProperties1BeanX implements Serializable {
            /**
             * gravity : []
             * keypoints : []
             */

            public List<?> gravity;
            public List<?> keypoints;
        }

    }
}
