/*
 * Request holding a member level, operator account, resolution, account code and hardware code,
 * each with a getter and setter.
 */
package com.brirerix.optimotion.tv.index.bean;

public class SaveFamilyCountRequest {

    /**
     * memberLevel and operatorAccount are public as well as having accessors, so a direct write
     * and a setter call change the same value.
     */
    public int memberLevel;
    public String operatorAccount;
    private String resolution;
    private String accountCode;
    private String hardwareCode;

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    /**
     * memberLevel is an int here, so an unset level reads as 0 rather than null, unlike the
     * Integer in SaveFamilyAccountResult.
     */
    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getOperatorAccount() {
        return operatorAccount;
    }

    public void setOperatorAccount(String operatorAccount) {
        this.operatorAccount = operatorAccount;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getHardwareCode() {
        return hardwareCode;
    }

    public void setHardwareCode(String hardwareCode) {
        this.hardwareCode = hardwareCode;
    }
}
