package com.brirerix.optimotion.tv.index.bean;

/**
 * One avatar offered by the server. picName is set by the app for display.
 */
public class RandomAvatarBean {
    private int picId;
    private String picUrl;
    private String picName;

    public int getPicId() {
        return picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
