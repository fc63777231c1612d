/*
 * Adds a long updateTime, an int videoId and a long userId to VideoStatBean; updateTime is a plain
 * long, stored as given with no conversion.
 */
package com.talrizo.core.bean;

public class UserVideoHistoryStatBean extends VideoStatBean {

    private long updateTime;
    private int videoId;
    private long userId;

    public UserVideoHistoryStatBean() {
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
