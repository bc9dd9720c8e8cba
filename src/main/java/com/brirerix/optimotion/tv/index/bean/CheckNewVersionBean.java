/*
 * Result of an update check, held in public fields without accessors; any field left unset stays 0
 * or null.
 */
package com.brirerix.optimotion.tv.index.bean;

/**
 * Description: 检测更新返回结果
 */
public class CheckNewVersionBean {
    public int updateType;
    public String url;
    public long packageSize;
    public String versionDescription;
    public String newestVersionName;
    public int newestVersionNo;
}
