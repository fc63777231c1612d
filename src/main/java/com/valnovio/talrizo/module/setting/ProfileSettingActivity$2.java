package com.valnovio.talrizo.module.setting;

import android.content.DialogInterface;

import com.talrizo.core.business.common.ContextManager;

/**
 * Handles the female/male choice and sends a server update only when the choice differs from the
 * stored gender.
 */
class ProfileSettingActivity$2 implements DialogInterface.OnClickListener {
    final ProfileSettingActivity activity;

    ProfileSettingActivity$2(ProfileSettingActivity profileSettingActivity) {
        this.activity = profileSettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int itemIndex) {
        int gender = ContextManager.getInstance().getCurrentUser().getGender();
        // Option 0 (female) is stored as 2, option 1 (male) as 1; unchanged choices are skipped
        if (itemIndex != 0 || gender != 2) {
            if (itemIndex == 1 && gender == 1) {
                return;
            }
            this.activity.showDefaultLoading();
            // The stored code is sent as a string: "2" for index 0 and "1" for index 1.
            ContextManager.getInstance().requestUpdateUserInfo(this.activity.getActivity(), "gender", "" + (itemIndex == 0 ? 2 : 1), new ProfileSettingActivity$2$1(this));
        }
    }
}
