/*
 * Last step of the program flow when the day's video was not cached. On a successful video query
 * it starts training with the day entry prepared by ProgramQueryCallback; on failure it shows the
 * error. The activity is closed in both cases.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.FlowUtil;

class ProgramVideoQueryCallback implements ActionTask.ResultCallback<VideosResponseBean> {
    final ProgramQueryCallback queryCallback;
    /**
     * Already carries the program id set before the query, so it is passed on unchanged.
     */
    final ProgramDailyBean dailyBean;

    ProgramVideoQueryCallback(ProgramQueryCallback programQueryCallback, ProgramDailyBean dailyBean) {
        this.queryCallback = programQueryCallback;
        this.dailyBean = dailyBean;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, VideosResponseBean videosResponseBean) {
        // Only the success flag is checked. The returned video list is not read, and training
        // starts from dailyBean alone.
        if (ResponseBean.isSuccess(videosResponseBean)) {
            FlowUtil.startTrainFinish(queryCallback.trainRunnable.qrRunnable.activity, dailyBean, queryCallback.trainRunnable.qrRunnable.qrCode, 1, null, null);
            queryCallback.trainRunnable.qrRunnable.activity.finish();
        } else {
            ViewUtil.showNetworkError(queryCallback.trainRunnable.qrRunnable.activity, videosResponseBean);
            queryCallback.trainRunnable.qrRunnable.activity.finish();
        }
    }
}
