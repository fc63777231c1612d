package com.valnovio.talrizo.module.setting;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.net.http.Callback;
import com.talrizo.core.net.http.Request;
import com.talrizo.core.net.http.Result;

/**
 * Handles the avatar upload result.
 */
class ProfileSettingActivity$4 implements Callback<ResponseBean> {
    final ProfileSettingActivity activity;

    ProfileSettingActivity$4(ProfileSettingActivity profileSettingActivity) {
        this.activity = profileSettingActivity;
    }

    @Override
    public void onResult(Request request, Result errorCode, ResponseBean result) {
        this.activity.hideLoading();
        // Success here rests on errorCode alone. The response body is checked only when passed to
        // showError.
        if (errorCode.isSuccess()) {
            // The flag is set again so the new avatar counts as pending until loadProfile fills
            // the views.
            this.activity.profileNeedsReload = true;
            this.activity.loadProfile();
            return;
        }
        this.activity.showError(result);
    }
}
