package com.valnovio.talrizo.module.profile;

import android.view.View;

import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.module.FlowUtil;

/**
 * Opens the follow list of the profile's user, not of the viewer.
 */
class ProfileOtherActivity2$11 implements View.OnClickListener {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$11(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FlowUtil.startFollows(this.activity.getActivity(), this.activity.userId);
        EventLogger.logEvent(this.activity.getContext(), "5_22");
    }
}
