/*
 * Pairs a title with the id of a video; both are plain values with no checks, and videoId defaults
 * to 0.
 */
package com.talrizo.core.bean;

public class DisposableTrainingBean extends BaseBean {

    private String title;
    private int videoId;

    public DisposableTrainingBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
