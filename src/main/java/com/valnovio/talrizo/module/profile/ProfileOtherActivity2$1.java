package com.valnovio.talrizo.module.profile;

import android.view.View;

import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * Follow button handler: a guest goes to login, while a signed-in user goes through
 * onFollowClicked.
 */
class ProfileOtherActivity2$1 implements View.OnClickListener {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$1(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(this.activity.getActivity(), (String) null, 0);
        } else {
            this.activity.onFollowClicked();
        }
    }
}
