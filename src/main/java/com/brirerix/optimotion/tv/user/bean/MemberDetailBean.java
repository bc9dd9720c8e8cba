/*
 * Data holder for one member's profile, with age, body size, sex, nickname, picture and login
 * dates, plus a nested account record. Here lastLoginDate and memberLevel are strings.
 */
package com.brirerix.optimotion.tv.user.bean;

public class MemberDetailBean {

    public String age;
    public String weight;
    public String height;
    public String loginDate;
    public String picId;
    public int sex;
    public String isMaster;
    public String picUrl;
    public String accountCode;
    public String nickname;
    public String lastLoginDate;
    public String memberCode;
    public AccountInfoBean accountInfo;

    /**
     * The nested account record; its memberLevel is a String, while MemberListBean's nested class
     * holds it as an int.
     */
    public static class AccountInfoBean {

        public String memberLevel;
        public String operatorAccount;//运营人代码
        public String hardwareCode;//硬件代码
        public String accountCode;//帐号代码
    }
}
