/*
 * Counts down the shared completion once the user video stats request finishes, whatever its
 * outcome; the response itself is not read here.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.response.UserVideoHistoryStatResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class VideoStatsCallback implements ActionTask.ResultCallback<UserVideoHistoryStatResponseBean> {
    final HistoryCallback historyCallback;
    final Runnable runnable;

    VideoStatsCallback(HistoryCallback historyCallback, Runnable runnable) {
        this.historyCallback = historyCallback;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserVideoHistoryStatResponseBean resp) {
        // Failed replies also count down, so the history load still completes.
        runnable.run();
    }
}
