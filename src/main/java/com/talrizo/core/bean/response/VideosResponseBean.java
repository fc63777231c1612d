/*
 * Response bean holding a list of VideoBean; the setter stores the caller's list itself, and it
 * starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.VideoBean;
import java.util.List;

public class VideosResponseBean extends ResponseBean {

    private List<VideoBean> videos;

    public VideosResponseBean() {
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }
}
