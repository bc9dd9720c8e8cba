/*
 * Tracks calories in two parts: addCalorie grows the pending part, flushCalorie moves it into the
 * accumulated total and commits the band's calories, and pauseCalorie discards both pending parts.
 * For example, adding 3.5 and 1.5, flushing, adding 2 and then pausing leaves a total of 5.
 */
package com.brirerix.optimotion.tv.traincenter.util;

public class CalorieManager {


    public double accumulatedCalorie;
    public double pendingCalorie;

    private BandHelper bandHelper;

    public void flushCalorie() {
        accumulatedCalorie += pendingCalorie;
        pendingCalorie = 0;
        if (hasHeartRateManager()) {
            bandHelper.getHeartRateManager().commitCalorie();
        }
    }

    public void pauseCalorie() {
        pendingCalorie = 0;
        if (hasHeartRateManager()) {
            bandHelper.getHeartRateManager().resetPendingCalorie();
        }
    }

    private boolean hasHeartRateManager() {
        return bandHelper != null && bandHelper.getHeartRateManager() != null;
    }

    public void addCalorie(double calorie) {
        pendingCalorie += calorie;
    }

    public double getTotalCalorie() {
        return accumulatedCalorie + pendingCalorie;
    }

    public void setBandHelper(BandHelper bandHelper) {
        this.bandHelper = bandHelper;
    }
}
