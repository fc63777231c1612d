package com.valnovio.talrizo.module.setting;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;

/**
 * Handles the avatar upload result.
 */
class ProfileSettingActivity$4 implements ActionTask.ResultCallback<ResponseBean> {
    final ProfileSettingActivity activity;

    ProfileSettingActivity$4(ProfileSettingActivity profileSettingActivity) {
        this.activity = profileSettingActivity;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, ResponseBean result) {
        this.activity.dismissLoading();
        // Success here rests on errorCode alone. The response body is checked only when passed to
        // showError.
        if (errorCode.isSuccess()) {
            // The flag is set again so the new avatar counts as pending until loadProfile fills
            // the views.
            this.activity.profileNeedsReload = true;
            this.activity.loadProfile();
            return;
        }
        this.activity.showNetworkError(result);
    }
}
