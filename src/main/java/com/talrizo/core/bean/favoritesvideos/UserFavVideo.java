package com.talrizo.core.bean.favoritesvideos;

import com.talrizo.core.bean.BaseBean;

public class UserFavVideo extends BaseBean {

    private long id;
    private long programId;
    private long programDailyId;
    private int videoId;

    public UserFavVideo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public long getProgramDailyId() {
        return programDailyId;
    }

    public void setProgramDailyId(long programDailyId) {
        this.programDailyId = programDailyId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
