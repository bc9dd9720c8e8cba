package com.brirerix.optimotion.tv.index.bean;

/**
 * One home-page media entry: the URL of its picture or video file.
 */
public class ProductIntruVideoBean {
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
