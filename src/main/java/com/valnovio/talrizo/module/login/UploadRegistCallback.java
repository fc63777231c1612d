/*
 * Handles the profile upload from FirstLoginActivity.uploadRegistContext. Success runs the next
 * step, and failure shows the network-error prompt with a retry that uploads again and keeps the
 * same next step.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class UploadRegistCallback implements ActionTask.ResultCallback<ResponseBean> {
    final FirstLoginActivity activity;
    final Runnable runnable;

    UploadRegistCallback(FirstLoginActivity firstLoginActivity, Runnable runnable) {
        this.activity = firstLoginActivity;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse resp, ResponseBean obj) {
        if (ResponseBean.isSuccess(obj)) {
            runnable.run();
        } else {
            // Makes the same call that FirstLoginActivity.showRetry makes, but directly through
            // ViewUtil.
            ViewUtil.showNetworkError(activity.getContext(), obj, false, new RetryUploadRegistRunnable(UploadRegistCallback.this));
        }
    }
}
