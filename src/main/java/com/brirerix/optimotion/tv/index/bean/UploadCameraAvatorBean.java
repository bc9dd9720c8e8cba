package com.brirerix.optimotion.tv.index.bean;

/**
 * The server's answer to an avatar upload: the stored picture's id and URL.
 */
public class UploadCameraAvatorBean {
    private int picId;
    private String picUrl;

    public int getPicId() {
        return picId;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
