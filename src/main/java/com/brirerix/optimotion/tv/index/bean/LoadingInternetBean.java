package com.brirerix.optimotion.tv.index.bean;

import java.io.Serializable;

/**
 * The picture and intro video handed from WelcomeActivity to LoadingInternetActivity. videoCache
 * tells that videoUrl already points at the local cache.
 */
public class LoadingInternetBean implements Serializable {
    private String imgUrl;
    private String videoUrl;
    private boolean videoCache;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVideoCache() {
        return videoCache;
    }

    public void setVideoCache(boolean videoCache) {
        this.videoCache = videoCache;
    }
}
