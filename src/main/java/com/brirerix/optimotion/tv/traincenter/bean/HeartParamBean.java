package com.brirerix.optimotion.tv.traincenter.bean;

import android.util.Pair;

/**
 * Heart-rate settings read from JSON: a diagram point limit, read and save intervals, sex and five
 * named intensity bands. Each band arrives as a "low-high" string such as "100-360". The companion
 * Pair fields have no JSON key, so they stay null until code fills them.
 */
public class HeartParamBean {
    public int HeartDiagramMaxPoints;
    /**
     * IntensityLevel : {"lsdj":"100-360","yyll":"360-480","rsyd":"480-600","rsxh":"600-720","jxxl":"720-10000"}
     * HeartReadInterval : 5000
     * HeartDiagramMaxPoints : 100
     * HeartSaveInterval : 5000
     * sex : 0
     */

    public IntensityLevelBean IntensityLevel;
    public int HeartReadInterval;
    public int HeartSaveInterval;
    public int sex;


    public static class IntensityLevelBean {
        /**
         * lsdj : 100-360
         * yyll : 360-480
         * rsyd : 480-600
         * rsxh : 600-720
         * jxxl : 720-10000
         */

        public String lsdj;
        public Pair<Integer, Integer> lsdjPair;
        public String yyll;
        public Pair<Integer, Integer> yyllPair;
        public String rsyd;
        public Pair<Integer, Integer>  rsydPair;
        public String rsxh;
        public Pair<Integer, Integer> rsxhPair;
        public String jxxl;
        public Pair<Integer, Integer> jxxlPair;
    }
}
