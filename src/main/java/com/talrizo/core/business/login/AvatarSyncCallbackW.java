/*
 * Handles a login reply. A failed reply goes straight to the caller's callback. A successful one
 * is recorded first; then, if PhotoUtil.isFtImage rejects the user's avatar, the photo at
 * avatarPath is downloaded and uploaded. Either success path ends in AvatarSyncRunnableW, which
 * queries primary info and then gives the original reply to the caller.
 */
package com.talrizo.core.business.login;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.PhotoUtil;

class AvatarSyncCallbackW implements ActionTask.ResultCallback<UserResponseBean> {

    final Context context;
    /**
     * May be null, and every step that reports to it checks for that first.
     */
    final ActionTask.ResultCallback callback;
    final String avatarPath;
    final LoginManager loginManager;

    AvatarSyncCallbackW(LoginManager loginManager, Context context, ActionTask.ResultCallback callback, String avatarPath) {
        this.loginManager = loginManager;
        this.context = context;
        this.callback = callback;
        this.avatarPath = avatarPath;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response,
                               UserResponseBean bean) {
        if (!ResponseBean.isSuccess(bean)) {
            if (callback != null) {
                callback.actionFinished(request, response, bean);
            }
        } else {
            // The login is recorded before the avatar step, so it holds even if the download or
            // upload never calls back.
            loginManager.handleLoginSuccess(context, bean.getUser(), bean.getUser().getToken());
            final Runnable runnable = new AvatarSyncRunnableW(this, request, response, bean);
            if (!PhotoUtil.isFtImage(bean.getUser()
                    .getAvatar())) {
                // This branch resumes through AvatarUploadCallbackW, which runs the runnable only
                // after the avatar update replies.
                PhotoUtil.downloadPhoto(context, avatarPath, new AvatarUploadCallbackW(this, runnable));
            } else {
                runnable.run();
            }
        }
    }
}
