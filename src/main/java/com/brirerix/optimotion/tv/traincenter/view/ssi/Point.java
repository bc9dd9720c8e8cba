/*
 * Holds one keypoint: coordinates with x at index 0 and y at index 1, plus whether it counts as
 * valid.
 */
package com.brirerix.optimotion.tv.traincenter.view.ssi;

class Point {
    public float[] coordinates;
    public boolean valid;

    public Point(float[] coordinates, boolean valid) {
        this.coordinates = coordinates;
        this.valid = valid;
    }

    @Override
    public String toString() {
        return "point = (" + coordinates[0] + "," + coordinates[1] + "), isValid = " + valid;
    }
}
