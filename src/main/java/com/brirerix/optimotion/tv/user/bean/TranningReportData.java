/*
 * Holds a single integer value for one training-report entry.
 */
package com.brirerix.optimotion.tv.user.bean;

public class TranningReportData {

    public int value;
}
