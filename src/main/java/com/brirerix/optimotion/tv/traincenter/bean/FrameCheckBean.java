/*
 * Gson model of one checked frame unit: an overall score and reliability, a validity flag,
 * low-reliability flags and a frame map whose "A" entry holds per-part scores. The per-part scores
 * and reliabilities arrive as text, so readers must parse them before doing arithmetic.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FrameCheckBean {
    /**
     * sortNo : 2
     * unitId : 4418adc48f054a428501edea69445f19
     * totalScore : 59
     * reliability : 55
     * valid : true
     * svalues : []
     * offsets : []
     * frameMap : {"A":{"ssiModel":{"gravity":[],"keypoints":[]},"partScoreArray":[{"score":"54","reliability":"0.78"},{"score":"90","reliability":"0.697"},{"score":"100","reliability":"0.721"},{"score":"0","reliability":"0.481"},{"score":"90","reliability":"0.45"},{"score":"0","reliability":"0.599"},{"score":"100","reliability":"0.591"},{"score":"2","reliability":"0"},{"score":"4","reliability":"0"},{"score":"0","reliability":"0.728"},{"score":"100","reliability":"0.529"},{"score":"100","reliability":"0.604"},{"score":"0","reliability":"0.656"},{"score":"0","reliability":"0.449"},{"score":"100","reliability":"0.855"},{"score":"4","reliability":"0"}],"valid":true}}
     */

    public String sortNo;
    public String unitId;
    /**
     * totalScore maps to an int, so the JSON value must be a whole number such as the sample's 59;
     * reliability is kept as text, "55" in the sample.
     */
    public int totalScore;
    public String reliability;
    public boolean valid;
    public FrameMapBean frameMap;
    /**
     * svalues and offsets are wildcard lists, so Gson fills them with its generic types (numbers
     * become Double) and readers must cast each element.
     */
    public List<?> svalues;
    public List<?> offsets;
    /**
     * Both flags default to false when the JSON leaves them out.
     */
    public boolean lowReliabilityFailParam;//低可靠性
    public boolean lowReliabilityLostParam;//关键点缺失

    /**
     * feedbackResult is not in the sample above; it stays null unless the JSON carries it or code
     * sets it.
     */
    public String feedbackResult;

    /**
     * The annotation maps the JSON key "A" onto additionalProperties1; any other keys under
     * frameMap have no field and are dropped.
     */
    public static class FrameMapBean {
        /**
         * A : {"ssiModel":{"gravity":[],"keypoints":[]},"partScoreArray":[{"score":"54","reliability":"0.78"},{"score":"90","reliability":"0.697"},{"score":"100","reliability":"0.721"},{"score":"0","reliability":"0.481"},{"score":"90","reliability":"0.45"},{"score":"0","reliability":"0.599"},{"score":"100","reliability":"0.591"},{"score":"2","reliability":"0"},{"score":"4","reliability":"0"},{"score":"0","reliability":"0.728"},{"score":"100","reliability":"0.529"},{"score":"100","reliability":"0.604"},{"score":"0","reliability":"0.656"},{"score":"0","reliability":"0.449"},{"score":"100","reliability":"0.855"},{"score":"4","reliability":"0"}],"valid":true}
         */

        @SerializedName("A")
        public AdditionalProperties1Bean additionalProperties1;


        /**
         * Per-frame detail: pose model lists, a validity flag and a part score list in the order
         * the JSON gives it. The sample carries sixteen entries.
         */
        public static class AdditionalProperties1Bean {
            /**
             * ssiModel : {"gravity":[],"keypoints":[]}
             * partScoreArray : [{"score":"54","reliability":"0.78"},{"score":"90","reliability":"0.697"},{"score":"100","reliability":"0.721"},{"score":"0","reliability":"0.481"},{"score":"90","reliability":"0.45"},{"score":"0","reliability":"0.599"},{"score":"100","reliability":"0.591"},{"score":"2","reliability":"0"},{"score":"4","reliability":"0"},{"score":"0","reliability":"0.728"},{"score":"100","reliability":"0.529"},{"score":"100","reliability":"0.604"},{"score":"0","reliability":"0.656"},{"score":"0","reliability":"0.449"},{"score":"100","reliability":"0.855"},{"score":"4","reliability":"0"}]
             * valid : true
             */

            public SsiModelBean ssiModel;
            public boolean valid;
            public List<PartScoreArrayBean> partScoreArray;

            /**
             * gravity and keypoints are wildcard lists left as Gson's generic values.
             */
            public static class SsiModelBean {
                public List<?> gravity;
                public List<?> keypoints;
            }

            /**
             * Each entry pairs a score with a reliability, e.g. "54" with "0.78". Both are
             * strings, so compare them only after parsing, e.g. with Double.parseDouble.
             */
            public static class PartScoreArrayBean {
                /**
                 * score : 54
                 * reliability : 0.78
                 */

                public String score;
                public String reliability;

            }
        }
    }
}
