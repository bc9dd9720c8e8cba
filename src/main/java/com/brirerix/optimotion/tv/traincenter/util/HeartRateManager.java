/*
 * Turns heart-rate readings from a band into session statistics. The constructor reads weight and
 * age from SPUtils and sex, read and save intervals and five zone ranges from the bean, deriving a
 * predicted maximum rate and a sex- and age-based offset. addRate stores readings and the peak
 * unless paused, while createBandInfo, called per reading, adds to the calorie total and zone
 * times and returns rate, calories, percent of predicted maximum and zone. Calories stay pending
 * until commitCalorie saves or resetPendingCalorie drops them; reset clears the session.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.util.Pair;

import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.traincenter.bean.HeartParamBean;
import com.brirerix.optimotion.tv.traincenter.bean.LiveBandInfo;

import java.util.ArrayList;
import java.util.List;

public class HeartRateManager {
    /**
     * Highest reading since reset; 0 means no reading yet.
     */
    int peakRate;
    /**
     * baseOffset depends only on sex and age; readIntervalMinutes is readInterval / 60 and also
     * serves as the smallest calorie step.
     */
    private double baseOffset, readIntervalMinutes;
    private int readInterval, saveInterval;  // 读取和保存间隔
    private int diagramMaxPoints;  // 折线图最大连续点个数
    private List<Integer> heartRates;  // 心率过程（读间隔为单位）
    /**
     * Index 0 to 4 matches intensity 1 to 5 from classifyIntensity; each classified reading adds
     * readInterval to its slot.
     */
    private int[] zoneCounts;  // 各区间间隔计数
    private int weight, age;   // 体重、年龄
    private boolean isMale;  // 是否是男性

    private int predictedMaxRate;   // 预估最大心率

    private double savedCalorie, pendingCalorie;  // 过去热量和待定热量
    private HeartParamBean.IntensityLevelBean intensityLevel;  // 心率区间
    private boolean paused;  // 暂停记录心率

    public HeartRateManager(HeartParamBean heartParamBean) {
        // sex == 1 counts as male, any other value as female. Each zone string is parsed into its
        // Pair field on the bean, so the bean passed in is modified.
        isMale = (heartParamBean.sex == 1);
        weight = SPUtils.getInstance().getInt("cur_user_weight");
        age = SPUtils.getInstance().getInt("cur_member_age");
        readInterval = heartParamBean.HeartReadInterval;
        saveInterval = heartParamBean.HeartSaveInterval;
        diagramMaxPoints = heartParamBean.HeartDiagramMaxPoints;
        // E.g. age 40 gives (int)(210 - 30.0) = 180.
        predictedMaxRate = (int)(210 - age * 0.75);
        // E.g. age 40 gives 54.95 - 10.24 = 44.71 for a male and 48.625 - 9.24 = 39.385 for a
        // female.
        baseOffset = isMale ? (54.95 - age * 0.256) : (48.625 - age * 0.231);
        // The double literal 60. forces floating division, e.g. 5 gives about 0.0833 instead of 0.
        readIntervalMinutes = readInterval / 60.;
        heartRates = new ArrayList<>();
        zoneCounts = new int[5];
        intensityLevel = heartParamBean.IntensityLevel;
        intensityLevel.jxxlPair = parseRange(intensityLevel.jxxl);
        intensityLevel.rsxhPair = parseRange(intensityLevel.rsxh);
        intensityLevel.yyllPair = parseRange(intensityLevel.yyll);
        intensityLevel.rsydPair = parseRange(intensityLevel.rsyd);
        intensityLevel.lsdjPair = parseRange(intensityLevel.lsdj);
    }

    private Pair<Integer, Integer> parseRange(String rangeStr) {
        // Splits "low-high" on '-', e.g. "50-60" gives (50, 60); a string without '-' throws
        // ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException.
        String[] ss = rangeStr.split("-");
        return new Pair<>(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]));
    }

    /**
     * 获取读取的心率采样点
     */
    public List<Integer> getSampledRates() {
        // Keeps every interval-th reading from index 0, e.g. saveInterval 30 and readInterval 5
        // give a step of 6, so indices 0, 6, 12 and so on.
        int interval = saveInterval / readInterval;
        List<Integer> rates = new ArrayList<>();
        for (int i = 0; i < heartRates.size(); i += interval)
            rates.add(heartRates.get(i));
        return rates;
    }

    /**
     * 构建 bandInfo
     */
    public LiveBandInfo createBandInfo(int bandRate, int trainDuration) {
        // Each call adds to pendingCalorie and zoneCounts, so it should run exactly once per
        // reading.
        LiveBandInfo bandInfo = new LiveBandInfo();
        bandInfo.setRate(bandRate);
        bandInfo.setCalorie(accumulateCalorie(bandRate, trainDuration));
        int percent = getRatePercent(bandRate);
        bandInfo.setRatePercent(percent);
        bandInfo.setIntensity(classifyIntensity(percent));
        return bandInfo;
    }

    public void addRate(int rate) {
        // Peak is updated only for readings that are actually stored.
        if (paused) return;  // 暂停时不记录
        heartRates.add(rate);
        if (peakRate == 0 || rate > peakRate)
            peakRate = rate;
    }

    /**
     * 分类强度区间，并增加该心率区间的间隔数
     */
    private int classifyIntensity(int percent) {
        // Ranges are tried in a fixed order (rsyd, rsxh, yyll, lsdj, jxxl) and the first match
        // wins, so a percent on a shared boundary goes to the earlier zone; a percent in no range
        // returns 0 and adds no zone time.
        int intensity = 0;
        if (percent >= intensityLevel.rsydPair.first && percent <= intensityLevel.rsydPair.second) {  // 弱，以此类推
            intensity = 1;
            zoneCounts[0] += readInterval;
        } else if (percent >= intensityLevel.rsxhPair.first && percent <= intensityLevel.rsxhPair.second) {
            intensity = 2;
            zoneCounts[1] += readInterval;
        } else if (percent >= intensityLevel.yyllPair.first && percent <= intensityLevel.yyllPair.second) {
            intensity = 3;
            zoneCounts[2] += readInterval;
        } else if (percent >= intensityLevel.lsdjPair.first && percent <= intensityLevel.lsdjPair.second) {
            intensity = 4;
            zoneCounts[3] += readInterval;
        } else if (percent >= intensityLevel.jxxlPair.first && percent <= intensityLevel.jxxlPair.second) {
            intensity = 5;
            zoneCounts[4] += readInterval;
        }
        return intensity;
    }

    /**
     * 计算热量（读取间隔为单位）
     */
    private int accumulateCalorie(int rate, int trainDuration) {
        // Works per reading, not per minute: the linear formula is scaled by readInterval / 60.
        // E.g. a male aged 30, weight 70, rate 120 (baseOffset 47.27) gives about 35.11 / 4.184 ≈
        // 8.39, times 6 / 60 for readInterval 6 ≈ 0.84 added to pendingCalorie.
        double burnPerMinute;
        if (isMale) {
            burnPerMinute = (-95.7735 + rate * 0.634 + baseOffset * 0.404 + weight * 0.394 + age * 0.271) / 4.184 * readInterval / 60;
        } else {
            burnPerMinute = (-59.3954 + rate * 0.45 + baseOffset * 0.38 + weight * 0.103 + age * 0.274) / 4.184 * readInterval / 60;
        }
        // Floors the step at readInterval / 60, e.g. 0.1 for readInterval 6, so low or negative
        // formula results still add a little.
        if (burnPerMinute < readIntervalMinutes)
            burnPerMinute = readIntervalMinutes;
        pendingCalorie += burnPerMinute;
        // The running total is truncated to int; fractions stay in the doubles.
        return (int)(savedCalorie + pendingCalorie);
    }

    public void commitCalorie() {
        // Moves pending calories into the saved total, after which resetPendingCalorie can no
        // longer drop them.
        savedCalorie += pendingCalorie;
        pendingCalorie = 0.;
    }

    public void resetPendingCalorie() {
        // Only the uncommitted part is lost; savedCalorie is kept.
        pendingCalorie = 0.;  // 抛弃前面积攒的热量值
    }

    public int getTotalCalorie() {
        return (int)(savedCalorie + pendingCalorie);
    }

    public int getBaseRate() {  // 返回基础心率
        return 0;
    }

    public int[] getZoneCounts() {
        // Returns the internal array, not a copy, so changes by the caller alter the counts.
        return zoneCounts;
    }

    public int getPredictedMaxRate() {  // 返回预估最大心率
        return predictedMaxRate;
    }

    public int getReadInterval() {
        return readInterval;
    }

    public int getSaveInterval() {
        return saveInterval;
    }

    public List<Integer> getHeartRates() {
        // Returns the internal list itself, so changes by the caller alter the stored readings.
        return heartRates;
    }

    public int getAverageRate() {
        // Integer division truncates, e.g. readings 100 and 101 give 100; with no readings the
        // division by zero throws ArithmeticException, so check hasRates first.
        int sum = 0;
        for (int i = 0; i < heartRates.size(); ++i)
            sum += heartRates.get(i);
        return sum / heartRates.size();
    }

    public int getPeakRate() {
        return peakRate;
    }

    public int getRatePercent(int rate) {
        // rate * 100 is divided as int before the cast, e.g. 144 with a predicted maximum of 180
        // gives 80.
        return (int)(rate * 100 / predictedMaxRate);
    }

    public boolean hasRates() {
        return heartRates.size() > 0;
    }

    public void reset() {
        // Clears readings, zone times, calories and peak but keeps paused and the profile-derived
        // values; intensityLevel is set to null as well.
        heartRates.clear();
        zoneCounts[0] = 0;
        zoneCounts[1] = 0;
        zoneCounts[2] = 0;
        zoneCounts[3] = 0;
        zoneCounts[4] = 0;
        savedCalorie = 0;
        pendingCalorie = 0;
        peakRate = 0;
        intensityLevel = null;
    }

    /**
     * While paused, addRate ignores readings; resume records them again.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void clearRates() {
        // Drops the readings only; peak, zone times and calories stay.
        heartRates.clear();
    }
}
