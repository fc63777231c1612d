/*
 * Reports the QR status, then starts training for the requested video. It uses the cache when the
 * video is there, or otherwise sends a query whose reply VideoQueryCallback handles.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;

class VideoTrainRunnable implements Runnable {
    final VideoQrLoginRunnable qrRunnable;

    VideoTrainRunnable(VideoQrLoginRunnable videoQrLoginRunnable) {
        this.qrRunnable = videoQrLoginRunnable;
    }

    @Override
    public void run() {
        // Sent before the cache check, so it happens on both paths.
        AppUtil.tvUpdateQrStatus(qrRunnable.activity, qrRunnable.qrCode, 1, null);
        VideoBean video = VideoManager.getInstance().getCachedVideo(qrRunnable.videoId);
        if(video==null) {
            VideoManager.getInstance().queryVideos(qrRunnable.activity, Arrays.asList(new Integer[] {qrRunnable.videoId}), new VideoQueryCallback(this));
        } else {
            FlowUtil.startTrainFinish(qrRunnable.activity, video, qrRunnable.qrCode, 1, null, null);
        }
    }
}
