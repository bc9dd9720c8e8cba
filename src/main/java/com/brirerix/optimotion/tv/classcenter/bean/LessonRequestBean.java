package com.brirerix.optimotion.tv.classcenter.bean;

/**
 * The filter of a course list request: area, tag and sort type.
 */
public class LessonRequestBean {
    private String areaId;
    private String tagId;
    private String tagName;
    private String sortType;

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
