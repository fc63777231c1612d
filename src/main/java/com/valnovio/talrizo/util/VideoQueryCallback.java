/*
 * Handles the reply to the video query that VideoTrainRunnable sends when the video was not
 * cached. It starts training with the first returned video, or shows the error when the request
 * failed or returned no videos.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.FlowUtil;

class VideoQueryCallback implements ActionTask.ResultCallback<VideosResponseBean> {

    final VideoTrainRunnable trainRunnable;

    VideoQueryCallback(VideoTrainRunnable programTrainRunnnable) {
        this.trainRunnable = programTrainRunnnable;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean videosResponseBean) {
        // Only index 0 is used, which matches the single id that VideoTrainRunnable asks for.
        if (ResponseBean.isSuccess(videosResponseBean) && videosResponseBean.getVideos() != null && videosResponseBean.getVideos().size() > 0) {
            FlowUtil.startTrainFinish(trainRunnable.qrRunnable.activity, videosResponseBean.getVideos().get(0), trainRunnable.qrRunnable.qrCode, 1, null, null);
        } else {
            ViewUtil.showNetworkError(trainRunnable.qrRunnable.activity, videosResponseBean);
        }
    }
}
