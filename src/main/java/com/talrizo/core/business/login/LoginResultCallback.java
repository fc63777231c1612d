/*
 * Handles the login reply. On success the login manager records the user and token first, and then
 * the primary-info query runs, either at once or after the avatar is downloaded and saved again.
 * On failure only the caller's callback, if one was given, receives the raw reply.
 */
package com.talrizo.core.business.login;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.PhotoUtil;

class LoginResultCallback implements ActionTask.ResultCallback<UserResponseBean> {
    final LoginManager loginManager;
    final Context context;
    final ActionTask.ResultCallback callback;
    final String avatarUrl;

    LoginResultCallback(LoginManager loginManager, Context context, ActionTask.ResultCallback callback, String avatarUrl) {
        this.loginManager = loginManager;
        this.context = context;
        this.callback = callback;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            loginManager.handleLoginSuccess(context, resp.getUser(), resp.getUser().getToken());
            // The runnable is built before the avatar check so that both branches lead to the same
            // primary-info query. On the download path it is handed on instead of being run here.
            Runnable runnable = new PrimaryInfoRunnable(this, request, response, resp);
            // Avatars not hosted on our own image server are downloaded and re-uploaded first
            if (!PhotoUtil.isFtImage(resp.getUser().getAvatar())) {
                // Downloads from the avatarUrl given to the constructor, not from the avatar field
                // of the reply.
                PhotoUtil.downloadPhoto(context, avatarUrl, new AvatarDownloadCallback(this, runnable));
            } else {
                runnable.run();
            }
        } else {
            if (callback != null) {
                callback.actionFinished(request, response, resp);
            }
        }
    }
}
