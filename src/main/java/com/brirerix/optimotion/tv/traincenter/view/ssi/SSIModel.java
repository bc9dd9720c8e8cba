/*
 * Maps string keys to SSIInfo records holding a name, a width and height, two keypoint arrays and
 * per-frame data.
 */
package com.brirerix.optimotion.tv.traincenter.view.ssi;

import java.util.HashMap;

public class SSIModel extends HashMap<String, SSIModel.SSIInfo> {

    static class SSIInfo {
        String name;
        int width;
        int height;
        float[] keypointsA;
        float[] keypointsB;
        float[][] frames;
    }
}
