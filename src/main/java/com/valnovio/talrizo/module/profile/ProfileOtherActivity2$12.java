package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserProfileResponseBean;

/**
 * Profile callback. Storing the response lets updateNoResultView tell a fetched profile with no
 * training stats from one not yet loaded.
 */
class ProfileOtherActivity2$12 implements ActionTask.ResultCallback<UserProfileResponseBean> {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$12(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void actionFinished(ActionRequest req, ActionResponse evt, UserProfileResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.activity.profileResponse = rsp;
            this.activity.user = rsp.getUser();
            this.activity.trainStat = rsp.getStat();
            this.activity.reloadUiNow();
        }
    }
}
