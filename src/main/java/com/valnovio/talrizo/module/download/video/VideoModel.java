/*
 * Declares what the download screen needs from its video source: the list, the purchase flow, item
 * click handling, and a per-video play permission check.
 */
package com.valnovio.talrizo.module.download.video;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.VideoBean;

import java.util.List;

abstract class VideoModel extends ModelNotifier {

    abstract List<VideoBean> getVideos();

    abstract void startBuy(ControllerHost host, VideoBean course);

    abstract void onItemClicked(ControllerHost host, int position, VideoBean videoBean);

    // 是否可以播放视频
    abstract boolean hasPermissionToPlay(VideoBean course);
}
