package com.brirerix.optimotion.tv.traincenter.bean;

import java.util.List;

/**
 * Three lists of score bands parsed from JSON; each entry has a min and a max plus either a color
 * or a feedback level. The field names match the capitalised JSON keys, so Gson maps them without
 * annotations.
 */
public class GlobalParam {

    public List<AngleScoreLevelBean> AngleScoreLevel;
    public List<FeedbackLevelBean> FeedbackLevel;
    public List<TotalScoreLevelBean> TotalScoreLevel;

    public static class AngleScoreLevelBean {
        /**
         * min : 0
         * max : 40
         * color : #ff0000
         */
        public int min;
        public int max;
        public String color;
    }

    public static class FeedbackLevelBean {
        /**
         * min : 0
         * max : 100
         * level : 5
         */

        public int min;
        public int max;
        /**
         * level is a String, while the LessonConfig sample sends it as a number; Gson reads a JSON
         * number into a String field as its text.
         */
        public String level;

    }

    public static class TotalScoreLevelBean {
        /**
         * min : 0
         * max : 40
         * color : #ff0000
         */

        public int min;
        public int max;
        public String color;

    }
}
