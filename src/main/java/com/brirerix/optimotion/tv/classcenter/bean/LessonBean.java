package com.brirerix.optimotion.tv.classcenter.bean;

/**
 * One course of a course list: its id, name and cover picture.
 */
public class LessonBean {
    private String courseId;
    private String courseName;
    private String coursePicUrl;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoursePicUrl() {
        return coursePicUrl;
    }
}
