package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserProfileResponseBean;
import com.talrizo.core.network.http.HttpRequest;
import com.talrizo.core.network.http.HttpResponse;
import com.talrizo.core.network.http.RequestCallback;

/**
 * Profile callback. Storing the response lets updateNoResultView tell a fetched profile with no
 * training stats from one not yet loaded.
 */
class ProfileOtherActivity2$12 implements RequestCallback<UserProfileResponseBean> {
    final ProfileOtherActivity2 activity;

    ProfileOtherActivity2$12(ProfileOtherActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinished(HttpRequest req, HttpResponse evt, UserProfileResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.activity.profileResponse = rsp;
            this.activity.user = rsp.getUser();
            this.activity.trainStat = rsp.getStat();
            this.activity.refreshViews();
        }
    }
}
