package com.valnovio.talrizo.module.profile;

import android.view.View;

import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * Opens the fans list of the profile's user, not of the viewer.
 */
class ProfileOtherActivity2$10 implements View.OnClickListener {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$10(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FlowUtil.startFans(this.activity.getActivity(), this.activity.userId);
        EventLogger.logEvent(this.activity.getContext(), "5_21");
    }
}
