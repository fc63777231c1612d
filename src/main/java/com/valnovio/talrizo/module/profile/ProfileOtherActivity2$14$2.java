package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.ResultResponseBean;
import com.talrizo.core.network.http.HttpRequest;
import com.talrizo.core.network.http.HttpResponse;
import com.talrizo.core.network.http.RequestCallback;

/**
 * Refreshes the activity only on success. A failed request leaves every view as it was.
 */
class ProfileOtherActivity2$14$2 implements RequestCallback<ResultResponseBean> {
    final ProfileOtherActivity2$14 parent;

    ProfileOtherActivity2$14$2(ProfileOtherActivity2$14 parent) {
        this.parent = parent;
    }

    @Override
    public void onRequestFinished(HttpRequest req, HttpResponse evt, ResultResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.parent.activity.refreshViews();
        }
    }
}
