/*
 * Adds one second to a running total each time track() gets a value different from the last one:
 * 5, 5, 6 gives 2000.
 */
package com.brirerix.optimotion.tv.traincenter.util;

public class TrainingTimeManager {

    private long totalTime;
    private long lastValue;

    public void track(long unit) {
        if (lastValue == 0 || unit != lastValue) {
            lastValue = unit;
            totalTime += 1000;
        }
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void reset() {
        lastValue = 0;
        totalTime = 0;
    }
}
