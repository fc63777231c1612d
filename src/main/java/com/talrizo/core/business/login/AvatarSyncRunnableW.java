/*
 * Holds the successful login reply. When run, it calls LoginManager.queryPrimaryInfo and passes an
 * AvatarSyncDoneRunnableW, so the stored reply reaches the caller after that query.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class AvatarSyncRunnableW implements Runnable {

    final ActionRequest request;
    final ActionResponse response;
    final UserResponseBean bean;
    final AvatarSyncCallbackW avatarSyncCallbackW;

    AvatarSyncRunnableW(AvatarSyncCallbackW avatarSyncCallbackW, ActionRequest request, ActionResponse response, UserResponseBean bean) {
        this.avatarSyncCallbackW = avatarSyncCallbackW;
        this.request = request;
        this.response = response;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The context and LoginManager come from the owning AvatarSyncCallbackW, and the caller is
        // told only if queryPrimaryInfo runs the runnable given here.
        avatarSyncCallbackW.loginManager.queryPrimaryInfo(avatarSyncCallbackW.context, false, new AvatarSyncDoneRunnableW(this));
    }
}
