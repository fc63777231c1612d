/*
 * Resumes the avatar-sync login once the avatar update replies, by running the runnable held in
 * AvatarUploadCallbackW.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class AvatarUploadResultCallbackW implements ActionTask.ResultCallback<ResponseBean> {
    final AvatarUploadCallbackW avatarUploadCallbackW;

    AvatarUploadResultCallbackW(AvatarUploadCallbackW avatarUploadCallbackW) {
        this.avatarUploadCallbackW = avatarUploadCallbackW;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response,
                               ResponseBean bean) {
        // The reply is not checked, so the login goes on even when the avatar update failed.
        avatarUploadCallbackW.runnable.run();
    }
}
