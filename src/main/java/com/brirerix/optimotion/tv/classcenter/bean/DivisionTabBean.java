package com.brirerix.optimotion.tv.classcenter.bean;

/**
 * One course area from the server's area list.
 */
public class DivisionTabBean {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
