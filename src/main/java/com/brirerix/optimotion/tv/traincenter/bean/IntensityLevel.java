/*
 * Two doubles that bound one intensity range; the constructor takes start first, then end.
 */
package com.brirerix.optimotion.tv.traincenter.bean;

public class IntensityLevel {
    public double end;
    public double start;

    public IntensityLevel(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
