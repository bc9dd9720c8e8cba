package com.brirerix.optimotion.tv.index.bean;

/**
 * Body of the collect and remove-collect requests: which member collects which course.
 */
public class CollectCourseRequest {
    private String courseId;
    private String memberCode;

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }
}
