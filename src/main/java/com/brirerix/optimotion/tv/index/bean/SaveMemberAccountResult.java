/*
 * Holds a member's profile and exercise summary: nickname, sex, age, birthday, height, weight, an
 * img64Value, avatar URL and picture id, login dates, heartMac, account details in the nested
 * AccountInfoBean, and totals such as play time, play days, calories and average scores. Most
 * fields are private with getter and setter pairs, while the prompt flags, page style and
 * getIsEditInfo are public fields read directly. The type extends BaseEntity and is Serializable,
 * so the whole object, nested account included, can be written by Java serialization.
 */
package com.brirerix.optimotion.tv.index.bean;

import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;

import java.io.Serializable;

public class SaveMemberAccountResult extends BaseEntity implements Serializable{

    /**
     * Dates here, like lastLoginDate and loginDate below, are kept as Strings with no parsing in
     * this class.
     */
    private String lastPlayDate;
    /**总锻炼时长*/
    private int totalPlayTime;

    public String getLastPlayDate() {
        return lastPlayDate;
    }

    public void setLastPlayDate(String lastPlayDate) {
        this.lastPlayDate = lastPlayDate;
    }

    public int getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(int totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    /**
     * Plain int fields such as sex, age, height and weight read as 0 when never set, so 0 cannot
     * be told apart from a missing value.
     */
    private String nickname;
    private int sex;
    private int age;
    private String birthday;
    private String img64Value;
    private int isMaster;

    private int height ;
    private int weight ;

    /**
     * Nested account details; null until setAccountInfo is called, so callers must check before
     * reading its fields.
     */
    private AccountInfoBean accountInfo;

    /**
     * Held as a long, wider than the int picId of AvatorImageBean.
     */
    private long picId;

    /**
     * Reads toActivity, which is declared just below; field order does not matter for access
     * inside the class.
     */
    public int getToActivity() {
        return toActivity;
    }

    public void setToActivity(int toActivity) {
        this.toActivity = toActivity;
    }

    /**
     * 是否到活动页面
     */
    private int toActivity;

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    /**
     * Returns the public Integer pageStyle typed as Object, so callers must cast; the result is
     * null when no style was set.
     */
    public Object getPageStyle() {
        return pageStyle;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public AccountInfoBean getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfoBean accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Implements Serializable itself because Java serialization of the outer object fails with
     * NotSerializableException if the non-transient accountInfo field holds a type that is not
     * serializable.
     */
    public static class AccountInfoBean implements Serializable{

        private String accountCode;
        private String hardwareCode;
        private int memberLevel;
        private String operatorAccount;
        /**
         * Resolution is an int here but a String in SaveFamilyCountRequest, so moving a value
         * between them needs a conversion.
         */
        private int resolution;

        public String getOperatorAccount() {
            return operatorAccount;
        }

        public void setOperatorAccount(String operatorAccount) {
            this.operatorAccount = operatorAccount;
        }

        public String getHardwareCode() {
            return hardwareCode;
        }

        public void setHardwareCode(String hardwareCode) {
            this.hardwareCode = hardwareCode;
        }

        public String getAccountCode() {
            return accountCode;
        }

        public void setAccountCode(String accountCode) {
            this.accountCode = accountCode;
        }

        public int getMemberLevel() {
            return memberLevel;
        }

        public void setMemberLevel(int memberLevel) {
            this.memberLevel = memberLevel;
        }

        public int getResolution() {
            return resolution;
        }

        public void setResolution(int resolution) {
            this.resolution = resolution;
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getImg64Value() {
        return img64Value;
    }

    public void setImg64Value(String img64Value) {
        this.img64Value = img64Value;
    }

    private String lastLoginDate;

    private String loginDate;
    // 头像 path
    private String picUrl;


    private String heartMac;

    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    /**
     * 是否提示心率检测
     */
    public Integer isTipHeart;

    /**
     * 是否提示语音动作提醒
     */
    public Integer isTipVoice;

    /**
     * 页面风格
     */
    public Integer pageStyle;
    /**
     * A public int field rather than a method despite its name, so it is read as getIsEditInfo
     * without parentheses and reads as 0 when unset.
     */
    public int getIsEditInfo;
    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    /**
     * Returns memberCode, which is declared after this method.
     */
    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    private String memberCode;

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }



    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }



    public void setHeartMac(String heartMac) {
        this.heartMac = heartMac;
    }

    public String getHeartMac() {
        return heartMac;
    }

    /**平均正确率*/
    private int  avgAccuracyScore;
    /**平均激烈度*/
    private int avgIntensityRate;
    /**总锻炼天数*/
    private int playDayNum;
    /**连续锻炼天数*/
    private int continuousPlayDayNum;

    /**总卡路里消耗量*/
    private int totalCll;

    /**与Moontii平台共计互动时间*/
    private int totalInteractTime;

    /**
     * The statistic fields below are ints with plain accessors and no range checks, so any value
     * the setters receive, negative included, is stored.
     */
    public int getAvgAccuracyScore() {
        return avgAccuracyScore;
    }

    public void setAvgAccuracyScore(int avgAccuracyScore) {
        this.avgAccuracyScore = avgAccuracyScore;
    }

    public int getAvgIntensityRate() {
        return avgIntensityRate;
    }

    public void setAvgIntensityRate(int avgIntensityRate) {
        this.avgIntensityRate = avgIntensityRate;
    }

    public int getPlayDayNum() {
        return playDayNum;
    }

    public void setPlayDayNum(int playDayNum) {
        this.playDayNum = playDayNum;
    }

    public int getContinuousPlayDayNum() {
        return continuousPlayDayNum;
    }

    public void setContinuousPlayDayNum(int continuousPlayDayNum) {
        this.continuousPlayDayNum = continuousPlayDayNum;
    }

    public int getTotalCll() {
        return totalCll;
    }

    public void setTotalCll(int totalCll) {
        this.totalCll = totalCll;
    }

    public int getTotalInteractTime() {
        return totalInteractTime;
    }

    public void setTotalInteractTime(int totalInteractTime) {
        this.totalInteractTime = totalInteractTime;
    }
}
