/*
 * Links one entry id to a video, a program and a program day, stored as four int properties.
 */
package com.talrizo.core.bean.favoritesvideos;

import com.talrizo.core.bean.BaseBean;

public class UserFavVideo extends BaseBean {

    private int videoId;
    private int programId;
    private int programDailyId;
    private int id;

    public UserFavVideo() {
    }

    /**
     * The parameter order (id, programDailyId, videoId, programId) differs from the field order,
     * and all four are int, so swapped arguments still compile; check each call against this list.
     */
    public UserFavVideo(int id, int programDailyId, int videoId, int programId) {
        this.id = id;
        this.programDailyId = programDailyId;
        this.videoId = videoId;
        this.programId = programId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getProgramDailyId() {
        return programDailyId;
    }

    public void setProgramDailyId(int programDailyId) {
        this.programDailyId = programDailyId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
