/*
 * Serializable data holder for one member in a list. It holds profile fields, page style, birthday
 * and a nested account record.
 */
package com.brirerix.optimotion.tv.user.bean;

import java.io.Serializable;

public class MemberListBean implements Serializable{

    public String nickname;
    public String height;
    public String picUrl;
    public int isMaster;
    /**
     * Held as a long, unlike the string lastLoginDate in MemberDetailBean.
     */
    public long lastLoginDate;
    public String weight;
    public String memberCode;
    public String age;
    public int sex;
    public AccountInfoBean accountInfo;

    public String pageStyle;//页面风格

    public String birthday;

    public static class AccountInfoBean {

        public int memberLevel;
        public String operatorAccount;
        public String hardwareCode;
        public String accountCode;
    }
}
