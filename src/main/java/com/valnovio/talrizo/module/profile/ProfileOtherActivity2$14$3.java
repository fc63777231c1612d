package com.valnovio.talrizo.module.profile;

import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;

/**
 * Refreshes the activity only on success. A failed request leaves every view unchanged.
 */
class ProfileOtherActivity2$14$3 implements ActionTask.ResultCallback<ResponseBean> {
    final ProfileOtherActivity2$14 parent;

    ProfileOtherActivity2$14$3(ProfileOtherActivity2$14 parent) {
        this.parent = parent;
    }

    @Override
    public void actionFinished(ActionRequest req, ActionResponse evt, ResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.parent.activity.reloadUiNow();
        }
    }
}
