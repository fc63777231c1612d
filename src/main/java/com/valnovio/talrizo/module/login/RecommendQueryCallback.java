/*
 * Handles the recommendation query from FirstLoginActivity.checkRecommendObj. Success runs the
 * waiting step, and failure offers a retry that calls checkRecommendObj again with the same
 * runnable.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class RecommendQueryCallback implements ActionTask.ResultCallback<TrainingRecommendsResponseBean> {

    final FirstLoginActivity activity;
    final Runnable runnable;

    RecommendQueryCallback(FirstLoginActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse resp, TrainingRecommendsResponseBean obj) {
        if (ResponseBean.isSuccess(obj)) {
            // Only success is checked here; whether a matched recommendation was found is left to
            // the later steps.
            runnable.run();
        } else {
            activity.showRetry(obj, new RetryCheckRecommendRunnable(this));
        }
    }
}
