/*
 * Gson model of the lesson configuration response. globalParam holds JSON text shaped like
 * GlobalParam that needs a second parse, and detectRedis holds the ssi path, tip images and
 * detection blocks. Each block carries a break point, feedback units and replay units. Times come
 * both as clock strings such as "00:05:01" and as plain seconds such as 301.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

import java.util.List;
import java.util.Map;

//接口  返回的json里的bean
public class LessonConfig {

    /**
     * globalParam : {"FeedbackLevel":[{"level":-1,"min":0,"max":99},{"level":5,"min":100,"max":100}],"TotalScoreLevel":[{"color":"#ff0000","min":0,"max":40},{"color":"#00ff00","min":60,"max":6}],"AngleScoreLevel":[{"color":"red","min":0,"max":50},{"color":"yello","min":50,"max":70},{"color":"green","min":70,"max":100}]}
     */

    public String globalParam;
    public DetectRedisBean detectRedis;

    /**
     * The offset fields are strings and are empty in the sample. tipImgs becomes a
     * string-to-string map from a JSON object, and both it and detectBlockRediss are null when
     * absent.
     */
    public static class DetectRedisBean {
        /**
         * ssi : ssi/20180612/combined-user0-1528793605205.ssi
         * feedbackOffsets :
         * replayOffsets :
         */

        public String ssi;
        public String ssiUrlPath;
        public String feedbackOffsets;
        public String replayOffsets;
        public Map<String, String> tipImgs;
        public List<DetectBlockRedissBean> detectBlockRediss;
    }

    /**
     * One detection block: an id, a mode letter ("S" in the sample), its break point, a checking
     * flag, and feedback and replay lists that are null if the JSON omits them.
     */
    public static class DetectBlockRedissBean {
        /**
         * blockId : ae1acf89245c4122a77c4618290eea61
         * blockMode : S
         * breakPoint : {"startTime":"00:00:00","endTime":"00:05:01","startTimeD":0,"endTimeD":301,"duration":301,"interval":302,"index":"0","tipsInterval":1,"replayDuration":"00:00:00","replayInterval":"00:00:00"}
         * isChecking : true
         */

        public String blockId;
        public String blockMode;
        public BreakPointBean breakPoint;
        public boolean isChecking;

        public String sortNo;
        public String status;

        public List<FeedbacksBean> feedbacks;
        public List<ReplaysBean> replays;
    }

    /**
     * The sample is self-consistent: endTime "00:05:01" is 5×60+1 = 301, which equals endTimeD,
     * and duration 301 is endTimeD minus startTimeD 0.
     */
    public static class BreakPointBean {
        /**
         * "startTime":"00:00:00",
         * "endTime":"00:05:01",
         * "startTimeD":0,
         * "endTimeD":301,
         * "duration":301,
         * "interval":302,
         * "index":"0",
         * "tipsInterval":1,
         * "replayDuration":"00:00:00"
         * "replayInterval":"00:00:00"
         */

        public String startTime;
        public String endTime;
        /**
         * startTimeD, endTimeD and tipsInterval are boxed Integers, so they are null when missing,
         * unlike duration and interval, which default to 0; unboxing a missing one throws
         * NullPointerException.
         */
        public Integer startTimeD;
        public Integer endTimeD;
        public int duration;
        public int interval;
        public String index;
        public Integer tipsInterval;
        public String replayDuration;
        public String replayInterval;
    }

    /**
     * One feedback unit with numeric start and end times as doubles (0 to 3 in the sample),
     * discard and settled flags, and score totals kept as text.
     */
    public static class FeedbacksBean {
        /**
         * unitId : 2eb38fe34af94d02963826c8e3996ebf
         * blockSortNo : 2
         * startTime : 0
         * endTime : 3
         * isDiscard : false
         * isSettled : true
         * replayIds : ["5bfb22e8b2424d179f53ee52cb0e0f53","bc55428e8817455086d205fd9e6e6441"]
         * sortNo : 0
         * bodyAngleTotalScore : 120
         * bodyReliabilityTotalScore : 0
         */

        public String unitId;
        public String blockSortNo;
        public double startTime;
        public double endTime;
        public boolean isDiscard;
        public boolean isSettled;
        public String replayIds;
        public String sortNo;
        public String bodyAngleTotalScore;
        public String bodyReliabilityTotalScore;
        /**
         * isLastFeedback and isLastBlock are not in the sample; they stay false unless the JSON or
         * code sets them.
         */
        public boolean isLastFeedback;
        public boolean isLastBlock;
    }

    /**
     * One replay unit: numeric start and end times plus trans times as clock strings with
     * fractional seconds, e.g. "00:00:04.2342".
     */
    public static class ReplaysBean {
        /**
         * startTime : 0
         * endTime : 3
         * blockId : ae1acf89245c4122a77c4618290eea61
         * blockSortNo : 2
         * transStartTime : 00:00:04.2342
         * transEndTime : 00:00:04.4343
         * unitId : 5bfb22e8b2424d179f53ee52cb0e0f53
         * status : 2D
         * ssiFileId : ssi/20180612/user0-1528793605205.ssi
         * quality : 60
         * teacherVideoUrl :
         * bodyAngleTotalScore : 0
         * bodyReliabilityTotalScore : 0
         * isDiscard : false
         * isValid : 1
         * sortNo : 0
         * ratio : [1.20731707317073,1.25]
         * isHandleChoose : true
         * isSettled : true
         */
        public double startTime;
        public double endTime;
        public String blockId;
        public String blockSortNo;
        public String transStartTime;
        public String transEndTime;
        public String unitId;
        public String status;
        public String ssiFileId;
        public String quality;
        public String teacherVideoUrl;
        public String bodyAngleTotalScore;
        public String bodyReliabilityTotalScore;
        public boolean isDiscard;
        public boolean isHandleChoose;
        public boolean isSettled;
        /**
         * isValid is text, "1" in the sample, so compare it as a string rather than as a boolean.
         */
        public String isValid;
        public String sortNo;
        /**
         * Gson fills this wildcard list with Doubles, e.g. 1.20731707317073 and 1.25.
         */
        public List<?> ratio;
        public SsiModelBean ssiModel;
    }

    /**
     * Unlike the flat pose lists elsewhere, gravity and keypoints sit one level down under
     * additionalProperties1.
     */
    public static class SsiModelBean {
        public AdditionalProperties1Bean additionalProperties1;

        public static class AdditionalProperties1Bean {
            public List<?> gravity;
            public List<?> keypoints;
        }
    }
}
