package com.valnovio.talrizo.module.setting;

import android.content.DialogInterface;

import com.talrizo.core.business.common.ContextManager;

/**
 * Sends the picked age label. An update is sent even when the choice matches the current age.
 */
class ProfileSettingActivity$3 implements DialogInterface.OnClickListener {
    final ProfileSettingActivity activity;
    final String[] val$ages;

    ProfileSettingActivity$3(ProfileSettingActivity profileSettingActivity, String[] strArr) {
        this.activity = profileSettingActivity;
        this.val$ages = strArr;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex) {
        this.activity.showDefaultLoading();
        // The index comes from the dialog built from the same array, so it stays within 0 to 99.
        ContextManager.getInstance().requestUpdateUserInfo(this.activity.getActivity(), "age", this.val$ages[itemIndex], new ProfileSettingActivity$3$1(this));
    }
}
