package com.valnovio.talrizo.module.setting;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;

/**
 * Handles the result of an age update. It hides loading on both paths and reloads the profile only
 * on full success.
 */
class ProfileSettingActivity$3$1 implements ActionTask.ResultCallback<ResponseBean> {
    final ProfileSettingActivity$3 parent;

    ProfileSettingActivity$3$1(ProfileSettingActivity$3 profileSettingActivity$3) {
        this.parent = profileSettingActivity$3;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, ResponseBean resp) {
        this.parent.activity.dismissLoading();
        if (errorCode.isSuccess() && resp != null && resp.isSuccess()) {
            this.parent.activity.loadProfile();
        } else {
            this.parent.activity.showNetworkError(resp);
        }
    }
}
