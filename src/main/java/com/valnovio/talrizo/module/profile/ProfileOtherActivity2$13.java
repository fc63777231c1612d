package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserStatResponseBean;

/**
 * Replaces the user stats and refreshes on success only. On failure the cached or previous stats
 * stay.
 */
class ProfileOtherActivity2$13 implements ActionTask.ResultCallback<UserStatResponseBean> {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$13(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void actionFinished(ActionRequest req, ActionResponse evt, UserStatResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.activity.userStat = rsp.getUserStat();
            this.activity.reloadUiNow();
        }
    }
}
