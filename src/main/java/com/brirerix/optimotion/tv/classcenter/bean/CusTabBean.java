package com.brirerix.optimotion.tv.classcenter.bean;

/**
 * One tab of the course catalogue: a tag from the server, an area turned into a tab, or a title
 * tab (tagId "-1"). courseSortType is the sort type the tag's courses are listed with.
 */
public class CusTabBean {
    private String tagId;
    private String tagName;
    private String courseSortType;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCourseSortType() {
        return courseSortType;
    }

    public void setCourseSortType(String courseSortType) {
        this.courseSortType = courseSortType;
    }
}
