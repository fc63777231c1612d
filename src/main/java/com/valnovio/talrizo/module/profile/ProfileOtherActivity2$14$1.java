package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StatusResponseBean;
import com.talrizo.core.network.http.HttpRequest;
import com.talrizo.core.network.http.HttpResponse;
import com.talrizo.core.network.http.RequestCallback;

/**
 * Refreshes the activity only on success. On failure nothing changes and the views keep their
 * current state.
 */
class ProfileOtherActivity2$14$1 implements RequestCallback<StatusResponseBean> {
    final ProfileOtherActivity2$14 parent;

    ProfileOtherActivity2$14$1(ProfileOtherActivity2$14 parent) {
        this.parent = parent;
    }

    @Override
    public void onRequestFinished(HttpRequest req, HttpResponse evt, StatusResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.parent.activity.refreshViews();
        }
    }
}
