/*
 * Counts plays two ways: an in-memory counter for the life of the singleton, and a per-day count
 * saved with SPUtils in a store named by the logged-in member code. Daily keys are "playtime_"
 * plus the yyyy-MM-dd date in the device's default time zone, so the count starts over at local
 * midnight.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.util.Log;

import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;

import java.text.SimpleDateFormat;

public class PlayTimeUtil {
    private static PlayTimeUtil instance = null;
    private int playCount = 0;
    private PlayTimeUtil() {
    }
    public static PlayTimeUtil getInstance() {
        if (instance == null) {
            instance = new PlayTimeUtil();
        }
        return instance;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getTodayPlayCount(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(System.currentTimeMillis());
        String key = "playtime_" + date;
        // A day with no stored value reads as 0.
        int todayPlayCount = SPUtils.getInstance(getKey()).getInt(key,0);
        Log.d("getTodayPlayCount",key + "  " + todayPlayCount);
        return todayPlayCount;
    }
    public void addPlayCount(){
        playCount ++;
    }
    public void addTodayPlayCount(){
        // Read, add one, write back under the same day's key.
        int todayPlayCount = getTodayPlayCount();
        todayPlayCount ++;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(System.currentTimeMillis());
        String key = "playtime_" + date;
        SPUtils.getInstance(getKey()).put(
                key,todayPlayCount,true);
        Log.d("addTodayPlayCount",key + "  " + todayPlayCount);
    }
    private String getKey(){
        // Each member code gets its own store, so counts are kept apart per user; load() must
        // return user info here.
        return MUserInfoManager.getInstance().load().getMemberCode();
    }

    public void reset(){
        // Clears only the in-memory counter; stored daily counts stay.
        playCount = 0;
    }
}
