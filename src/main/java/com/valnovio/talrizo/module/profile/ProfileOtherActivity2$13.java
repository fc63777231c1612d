package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.network.http.HttpRequest;
import com.talrizo.core.network.http.HttpResponse;
import com.talrizo.core.network.http.RequestCallback;

/**
 * Replaces the user stats and refreshes on success only. On failure the cached or previous stats
 * stay.
 */
class ProfileOtherActivity2$13 implements RequestCallback<UserStatResponseBean> {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$13(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinished(HttpRequest req, HttpResponse evt, UserStatResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.activity.userStat = rsp.getUserStat();
            this.activity.refreshViews();
        }
    }
}
