package com.talrizo.core.bean;

public class DisposableTrainingBean extends BaseBean {

    private long videoId;
    private String title;

    public DisposableTrainingBean() {
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
