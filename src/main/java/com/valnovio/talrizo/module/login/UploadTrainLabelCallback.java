/*
 * Handles the label upload from FirstLoginActivity.uploadUserTrainLabel. Success runs the next
 * step, and failure shows the network-error prompt with a retry that uploads the labels again.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class UploadTrainLabelCallback implements ActionTask.ResultCallback<ResponseBean> {
    final FirstLoginActivity activity;
    final Runnable runnable;

    UploadTrainLabelCallback(FirstLoginActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse resp, ResponseBean obj) {

        if (ResponseBean.isSuccess(obj)) {
            runnable.run();
        } else {
            // The retry keeps this callback's runnable, so after a successful retry the chain
            // resumes at the profile query.
            ViewUtil.showNetworkError(activity.getContext(), obj, false, new RetryUploadTrainLabelRunnable(this));
        }
    }
}
