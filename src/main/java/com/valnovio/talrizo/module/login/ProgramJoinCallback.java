/*
 * Handles the batch program join started by FirstLoginActivity.startRecommendProgram. Success runs
 * the next step, and failure shows the network-error prompt with a retry that re-runs the join
 * using the same next step.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class ProgramJoinCallback implements ActionTask.ResultCallback<ResponseBean> {
    final FirstLoginActivity activity;
    final Runnable runnable;

    ProgramJoinCallback(FirstLoginActivity firstLoginActivity, Runnable run) {
        activity = firstLoginActivity;
        this.runnable = run;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse resp, ResponseBean obj) {
        if (ResponseBean.isSuccess(obj)) {
            runnable.run();
        } else {
            activity.showRetry(obj, new RetryProgramJoinRunnable(this));
        }
    }
}
