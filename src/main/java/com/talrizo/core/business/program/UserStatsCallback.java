/*
 * Counts down the shared completion once the user program stats request finishes, whatever its
 * outcome; the response itself is not read here.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.response.UserProgramHistoryStatsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class UserStatsCallback implements ActionTask.ResultCallback<UserProgramHistoryStatsResponseBean> {
    final HistoryCallback historyCallback;
    final Runnable runnable;

    UserStatsCallback(HistoryCallback historyCallback, Runnable runnable) {
        this.historyCallback = historyCallback;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryStatsResponseBean resp) {
        // Failed replies also count down, so the history load still completes.
        runnable.run();
    }
}
