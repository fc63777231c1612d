package com.valnovio.talrizo.module.setting;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;

/**
 * Handles the result of a gender update.
 */
class ProfileSettingActivity$2$1 implements ActionTask.ResultCallback<ResponseBean> {
    final ProfileSettingActivity$2 parent;

    ProfileSettingActivity$2$1(ProfileSettingActivity$2 profileSettingActivity$2) {
        this.parent = profileSettingActivity$2;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, ResponseBean resp) {
        // Loading is hidden before the outcome is checked, so it clears on both success and
        // failure.
        this.parent.activity.dismissLoading();
        // Both the request and the response body must report success before the profile is
        // reloaded.
        if (errorCode.isSuccess() && resp != null && resp.isSuccess()) {
            this.parent.activity.loadProfile();
        } else {
            this.parent.activity.showNetworkError(resp);
        }
    }
}
