/*
 * Shared helpers for skeleton data, reached through one lazily created instance. They read a text
 * file into a single string, find a body centre from keypoints 1, 8 and 11 of either Point arrays
 * or raw per-frame arrays, and measure distances. They also reject points with a negative
 * coordinate and format millisecond counts as hh:mm:ss:mmm.
 */
package com.brirerix.optimotion.tv.traincenter.view.ssi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SSIUtil {
    public static SSIUtil getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final SSIUtil INSTANCE = new SSIUtil();
    }

    private SSIUtil() {
    }

    /**
     * readLine strips line endings and the lines are joined with no separator, so the result is
     * one run of text in the platform default charset. A null or missing file gives an empty
     * string. A read error prints its trace and returns what was read so far.
     */
    public String readFileText(File file) {
        StringBuilder result = new StringBuilder();
        if (file != null && file.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String s;
                while ((s = br.readLine()) != null) {
                    result.append(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Only the coordinates are used: the Point valid flag is ignored and validity comes from
     * isInvalidPoint. The array needs at least 12 entries.
     */
    public float[] getCenter(Point[] points) {
        if (points == null) {
            return null;
        }
        float[] p1 = points[1].coordinates;
        float[] p2 = points[8].coordinates;
        float[] p3 = points[11].coordinates;
        return computeCenter(p1, p2, p3);
    }

    public float[] getCenter(float[][] frameKeyPoints) {
        if (frameKeyPoints == null) {
            return null;
        }
        return computeCenter(frameKeyPoints[1], frameKeyPoints[8], frameKeyPoints[11]);
    }

    /**
     * Takes the midpoint of p2 and p3, then the midpoint of that and p1, so p1 weighs half and the
     * others a quarter each. For p1 (10, 0), p2 (0, 20) and p3 (4, 20), p4 is (2, 20) and the
     * result is (6, 10). Any invalid point gives null.
     */
    private float[] computeCenter(float[] p1, float[] p2, float[] p3) {
        boolean p1Invalid = isInvalidPoint(p1);
        boolean p2Invalid = isInvalidPoint(p2);
        boolean p3Invalid = isInvalidPoint(p3);

        if (p1Invalid || p2Invalid || p3Invalid) {
            return null;
        }

        float[] p4 = {(p2[0] + p3[0]) / 2, (p2[1] + p3[1]) / 2};
        return new float[]{(p1[0] + p4[0]) / 2, (p1[1] + p4[1]) / 2};
    }

    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.abs(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2)));
    }

    /**
     * A null or short array returns true. Otherwise only a negative x or y marks a point invalid.
     */
    public boolean isInvalidPoint(float[] point) {
        if (point == null || point.length < 2) {
            return true;
        }
        return point[0] < 0 || point[1] < 0;
    }

    /**
     * Each larger unit is split off only once the count reaches it, and hours are not capped. For
     * 3723456, the 456 ms become 450; 3723 s leave 3 s, and 62 min split into 2 min and 1 h,
     * giving 01:02:03:450.
     */
    public String formatTime(int milliseconds) {
        String hour = "00", min = "00", sec = "00";
        String ms;
        if (milliseconds < 1000) {
            ms = formatMillis(milliseconds);
        } else {
            int sTime = milliseconds % 1000;
            ms = formatMillis(sTime);

            int second = milliseconds / 1000;
            if (second < 60) {
                sec = String.format("%02d", second);
            } else {
                sTime = second % 60;
                sec = String.format("%02d", sTime);

                int minute = second / 60;
                if (minute < 60) {
                    min = String.format("%02d", minute);
                } else {
                    sTime = minute % 60;
                    min = String.format("%02d", sTime);

                    int hours = minute / 60;
                    hour = String.format("%02d", hours);
                }
            }
        }

        StringBuffer sb = new StringBuffer();
        sb.append(hour).append(':').append(min).append(':').append(sec).append(':').append(ms);
        return sb.toString();
    }

    /**
     * Keeps the hundreds and adds 50 when the rest is 50 or more, so the value floors to a
     * multiple of 50: 456 gives 450 and 437 gives 400.
     */
    private String formatMillis(int millis) {
        int sTime, theMillis;

        sTime = millis / 100 * 100;
        theMillis = sTime;
        millis = millis - sTime;
        sTime = millis / 10 * 10;
        theMillis += sTime < 50 ? 0 : 50;

        return String.format("%03d", theMillis);
    }


    /**
     * Same negativity test as isInvalidPoint, but on separate values and with no null or length
     * check.
     */
    public boolean isNegative(float x, float y) {
        return x < 0 || y < 0;
    }
}
