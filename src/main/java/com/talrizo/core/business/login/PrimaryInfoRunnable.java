/*
 * Deferred last step of a successful login, run either directly or after the avatar update. It
 * asks the login manager to query primary info with false as the flag and a FollowUpDoneRunnable
 * that wraps this object. That keeps the original request, response and reply bean reachable for
 * the next step.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class PrimaryInfoRunnable
        implements Runnable {
    final LoginResultCallback resultCallback;
    final ActionRequest      request;
    final ActionResponse     response;
    final UserResponseBean   bean;

    PrimaryInfoRunnable(LoginResultCallback resultCallback, ActionRequest request, ActionResponse response, UserResponseBean bean) {
        this.resultCallback = resultCallback;
        this.request = request;
        this.response = response;
        this.bean = bean;
    }

    @Override
    public void run() {
        this.resultCallback.loginManager.queryPrimaryInfo(this.resultCallback.context, false, new FollowUpDoneRunnable(this));
    }
}
