package com.valnovio.talrizo.module.profile;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;

/**
 * Refreshes the activity only on success. A failed request leaves every view as it was.
 */
class ProfileOtherActivity2$14$2 implements ActionTask.ResultCallback<ResponseBean> {
    final ProfileOtherActivity2$14 parent;

    ProfileOtherActivity2$14$2(ProfileOtherActivity2$14 parent) {
        this.parent = parent;
    }

    @Override
    public void actionFinished(ActionRequest req, ActionResponse evt, ResponseBean rsp) {
        if (ResponseBean.isSuccess(rsp)) {
            this.parent.activity.reloadUiNow();
        }
    }
}
