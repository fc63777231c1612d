/*
 * Serves a video list handed in at construction: getVideos returns it, a click passes the video
 * straight to FlowUtil.startPlayVideo, every video counts as playable and startBuy does nothing.
 */
package com.valnovio.talrizo.module.download.video;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.VideoBean;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class FixedVideoSource extends VideoModel {
    /**
     * Held by reference, so the caller's later edits to the list show in getVideos.
     */
    final List<VideoBean> videos;
    public FixedVideoSource(List<VideoBean> videos) {
        this.videos = videos;
    }

    @Override
    List<VideoBean> getVideos() {
        return videos;
    }

    @Override
    void onItemClicked(ControllerHost host, int index, VideoBean video) {
        FlowUtil.startPlayVideo(host, video, null, 0);
    }

    @Override
    void startBuy(ControllerHost host, VideoBean video) {

    }

    @Override
    boolean hasPermissionToPlay(VideoBean video) {
        return true;
    }
}
