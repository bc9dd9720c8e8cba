/*
 * Family account result in public fields; memberLevel is an Integer and may be null.
 */
package com.brirerix.optimotion.tv.index.bean;

public class SaveFamilyAccountResult {
    public String hardwareCode;
    public Integer memberLevel;
    public String operatorAccount;
    public String resolution;
    public String accountCode;

}
