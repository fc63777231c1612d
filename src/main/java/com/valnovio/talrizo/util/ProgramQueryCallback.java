/*
 * Handles the reply to the program query that ProgramTrainRunnable sends when the program was not
 * cached. It takes the entry for the requested day from the first returned program and stamps the
 * program id on it. It then starts training at once if that day's video is cached. Otherwise it
 * queries the video and continues in ProgramVideoQueryCallback. Each path that ends in this method
 * closes the activity.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;

class ProgramQueryCallback implements ActionTask.ResultCallback<ProgramResponseBean> {
    final ProgramTrainRunnable trainRunnable;

    ProgramQueryCallback(ProgramTrainRunnable programTrainRunnnable) {
        this.trainRunnable = programTrainRunnnable;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean programResponseBean) {
        // A success with a null or empty program list is treated like a failure. Only the first
        // program is used, so a list of two yields its index-0 entry.
        if (ResponseBean.isSuccess(programResponseBean) && programResponseBean.getPrograms() != null && programResponseBean.getPrograms().size() > 0) {
            ProgramDailyBean dailyBean = ProgramBean.getDailyBean(programResponseBean.getPrograms().get(0), trainRunnable.qrRunnable.day);
            // The id comes from the request, not the response, so the day entry passed on carries
            // the id that was asked for.
            dailyBean.setProgramId(trainRunnable.qrRunnable.programId);
            VideoBean video = VideoManager.getInstance().getCachedVideo(dailyBean.getVideoId());
            if (video != null) {
                FlowUtil.startTrainFinish(trainRunnable.qrRunnable.activity, dailyBean, trainRunnable.qrRunnable.qrCode, 1, null, null);
                trainRunnable.qrRunnable.activity.finish();
            } else {
                // The query asks for exactly one id. The prepared day entry travels with the
                // callback so it can be used when the reply comes back.
                VideoManager.getInstance().queryVideos(trainRunnable.qrRunnable.activity, Arrays.asList(new Integer[]{dailyBean.getVideoId()}), new ProgramVideoQueryCallback(this, dailyBean));
            }
        } else {
            ViewUtil.showNetworkError(trainRunnable.qrRunnable.activity, programResponseBean);
            trainRunnable.qrRunnable.activity.finish();
        }
    }
}
