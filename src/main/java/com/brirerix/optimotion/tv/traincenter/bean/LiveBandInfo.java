package com.brirerix.optimotion.tv.traincenter.bean;

/**
 * A live band reading of heart rate, its percentage, intensity and calories as ints. It is built
 * empty and filled through the setters, or built at once with the four-argument constructor in the
 * order ratePercent, rate, intensity, calorie.
 */
public class LiveBandInfo {
    public int ratePercent;
    public int rate;
    public int intensity;
    public int calorie;

    public LiveBandInfo() {
    }

    public LiveBandInfo(int ratePercent, int rate, int intensity, int calorie) {
        this.ratePercent = ratePercent;
        this.rate = rate;
        this.intensity = intensity;
        this.calorie = calorie;
    }

    public void setRatePercent(int ratePercent) {
        this.ratePercent = ratePercent;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }
}
