package com.fentero.player.shortvideo;

/**
 * 短视频列表的一项: 视频地址和封面
 */
public class SmallVideoBean {
    private String videoUrl;
    private String thumb;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
