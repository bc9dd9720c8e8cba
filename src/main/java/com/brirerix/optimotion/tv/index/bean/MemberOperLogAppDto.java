/*
 * Describes one operation log entry for a member: account, device and member codes, a log id, an
 * operation date held as text and an int operation type. Each field has a plain getter and setter
 * with no checks, so any value, null included, is stored exactly as given, and logId and operType
 * read as 0 until set.
 */
package com.brirerix.optimotion.tv.index.bean;

public class MemberOperLogAppDto {

    private String accountCode;
    private String deviceCode;
    private int logId;
    private String memberCode;
    /**
     * Kept as a String, so no date parsing or validation happens here.
     */
    private String operDate;
    private int operType;

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getOperDate() {
        return operDate;
    }

    public void setOperDate(String operDate) {
        this.operDate = operDate;
    }

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }
}
