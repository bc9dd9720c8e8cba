/*
 * Geometry checks on keypoint arrays, shared through one lazily created instance. isSamePose
 * compares two poses indexed the same way: first six point pairs for matching vertical direction
 * with compareDirection, then four joint angles with isAngleSimilar, which measures them through
 * getVectorAngle. The first failed test returns false. Both arrays need at least 14 entries, since
 * index 13 is read. calcAngle stands apart, returning a 0 to 360 degree direction and printing its
 * steps to standard output.
 */
package com.brirerix.optimotion.tv.traincenter.view.ssi;

public class PointUtil {
    /**
     * The JVM initialises Holder once, on the first getInstance call, so every caller shares one
     * instance.
     */
    private static final class Holder {
        private static final PointUtil INSTANCE = new PointUtil();
    }

    public static PointUtil getInstance() {
        return Holder.INSTANCE;
    }

    private final int negative = -1, zero = 0, positive = 1;

    private PointUtil() {
    }

    public boolean isSamePose(Point[] srcPoints, Point[] dstPoints) {
        // Passing false compares the y axis. compareDirection returns -1 rather than zero when any
        // of the four points is invalid, so a missing point passes these direction checks.
        int comparedDirection = compareDirection(srcPoints[9], srcPoints[8], dstPoints[9], dstPoints[8], false);
        if (comparedDirection == zero) {
            return false;
        }
        comparedDirection = compareDirection(srcPoints[12], srcPoints[11], dstPoints[12], dstPoints[11], false);
        if (comparedDirection == zero) {
            return false;
        }
        comparedDirection = compareDirection(srcPoints[0], srcPoints[2], dstPoints[0], dstPoints[2], false);
        if (comparedDirection == zero) {
            return false;
        }
        comparedDirection = compareDirection(srcPoints[0], srcPoints[5], dstPoints[0], dstPoints[5], false);
        if (comparedDirection == zero) {
            return false;
        }
        comparedDirection = compareDirection(srcPoints[2], srcPoints[8], dstPoints[2], dstPoints[8], false);
        if (comparedDirection == zero) {
            return false;
        }
        comparedDirection = compareDirection(srcPoints[5], srcPoints[11], dstPoints[5], dstPoints[11], false);
        if (comparedDirection == zero) {
            return false;
        }

        // Joint angles of both poses must match within the given tolerance.
        if (!isAngleSimilar(srcPoints[1], srcPoints[8], srcPoints[9], dstPoints[1], dstPoints[8], dstPoints[9], 3)) {
            return false;
        }

        if (!isAngleSimilar(srcPoints[1], srcPoints[11], srcPoints[12], dstPoints[1], dstPoints[11], dstPoints[12],
                3)) {
            return false;
        }

        // The first two angle checks allow 3 degrees and these last two allow 10. Unlike the
        // direction checks, an invalid point here fails the pose.
        if (!isAngleSimilar(srcPoints[8], srcPoints[9], srcPoints[10], dstPoints[8], dstPoints[9], dstPoints[10], 10)
        ) {
            return false;
        }

        if (!isAngleSimilar(srcPoints[11], srcPoints[12], srcPoints[13], dstPoints[11], dstPoints[12], dstPoints[13],
                10)) {
            return false;
        }
        return true;
    }

    /**
     * Returns positive when both differences along the chosen axis share a sign or are both zero,
     * and zero otherwise, including when only one is zero. For y differences 5 and 3 the product
     * 15 gives positive; 5 and -2, or 0 and 4, give zero.
     */
    public int compareDirection(Point src1, Point src2, Point dst1, Point dst2, boolean x) {
        if (!src1.valid || !src2.valid || !dst1.valid || !dst2.valid) {
            return -1;
        }
        int i = x ? 0 : 1;
        float direction1 = src1.coordinates[i] - src2.coordinates[i];
        float direction2 = dst1.coordinates[i] - dst2.coordinates[i];
        // X or Y in same direction represent same direction whether 0 or 1.
        if (direction1 == 0 && direction2 == 0 || (direction1 * direction2) > 0) {
            return positive;
        } else {
            return zero;
        }
    }

    /**
     * getVectorAngle takes its vertex from the middle pair of arguments, so each angle is measured
     * at point1 or point3, between center and the other point. The result is false when any of the
     * six points is invalid.
     */
    public boolean isAngleSimilar(Point center1, Point point1, Point point2, Point center2, Point point3, Point point4
            , float offset) {
        if (center1.valid && point1.valid && point2.valid && center2.valid && point3.valid && point4.valid) {
            float angle1 = (float) getVectorAngle(center1.coordinates[0], center1.coordinates[1], point1.coordinates[0]
                    , point1.coordinates[1], point2.coordinates[0], point2.coordinates[1]);
            float angle2 = (float) getVectorAngle(center2.coordinates[0], center2.coordinates[1], point3.coordinates[0]
                    , point3.coordinates[1], point4.coordinates[0], point4.coordinates[1]);
            // Both angles are truncated whole degrees and the bound is inclusive: 92 and 95 with
            // offset 3 match.
            return Math.abs(angle1 - angle2) <= offset;
        }
        return false;
    }

    /**
     * Takes the acute angle asin(y / z), in degrees, between the x axis and the line from (jX, jY)
     * to (mX, mY), then maps it into 0 to 360 by which side m lies on. For m = (2, 1) and j = (0,
     * 0) the acute angle is about 26.57, and the second branch gives 153.43. Equal coordinates
     * fall into the earlier branch; coincident points make z zero and the result NaN.
     */
    public float calcAngle(double mX, double mY, double jX, double jY) {
        //计算直角三角形相对角的锐角
        double x = Math.abs(mX - jX) , y = Math.abs((mY - jY));
        double z = Math.sqrt(x * x + y * y);
        float a = (float) (Math.asin(y / z) / Math.PI * 180);
        System.out.println("锐角值：" + a);
        if (mX <= jX && mY >= jY) {
            //第一象限：直接使用弧度使用弧度
            System.out.println("第一象限");
        } else if (mX >= jX && mY >= jY) {
            //第二象限：使用弧度的求补角
            a = 180 - a;
            System.out.println("第二象限");
        } else if(mX >= jX && mY <= jY){
            //第三象限：使用弧度加180度
            a  = a + 180;
            System.out.println("第三象限");
        }else {
            //第四象限：使用360度减去弧度
            a = 360 - a;
            System.out.println("第四象限");
        }
        return a;
    }

    /**
     * Angle at (pcx, pcy) between the vectors to p1 and p2, from the dot product divided by the
     * product of their lengths. acos gives 0 to π, which is converted to degrees and truncated to
     * an int; p1 (1, 0), centre (0, 0) and p2 (0, 1) give 90. If either point equals the centre, 0
     * / 0 gives NaN and the int cast yields 0.
     */
    public int getVectorAngle(float p1x, float p1y, float pcx, float pcy, float p2x, float p2y) {
        float dx1 = p1x - pcx;
        float dx2 = p2x - pcx;
        float dy1 = p1y - pcy;
        float dy2 = p2y - pcy;
        double c = Math.sqrt((Math.abs(dx1 * dx1) + Math.abs(dy1 * dy1)) * (Math.abs(dx2 * dx2) + Math.abs(dy2 * dy2)));
        double angle = Math.acos((dx1 * dx2 + dy1 * dy2) / c);
        return (int) (angle * 180 / Math.PI);
    }

}
