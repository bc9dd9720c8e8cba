/*
 * Carries an avatar picture's numeric id, URL and path; all three are set once in the constructor
 * and only read afterwards, since there are no setters.
 */
package com.brirerix.optimotion.tv.index.bean;

public class AvatorImageBean {
    private int picId;
    private String picUrl;
    private String picPath;

    public AvatorImageBean(int picId, String picUrl, String picPath) {
        this.picId = picId;
        this.picUrl = picUrl;
        this.picPath = picPath;
    }

    public int getPicId() {
        return picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicPath() {
        return picPath;
    }
}
