package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.VideosResponseBean;

/**
 * Redraws once videos load, so the footer count appears. Failures are ignored and the count stays
 * hidden.
 */
class ProgramCategoryActivity$3 implements ActionTask.ResultCallback<VideosResponseBean> {
    final ProgramCategoryActivity activity;

    ProgramCategoryActivity$3(ProgramCategoryActivity programCategoryActivity) {
        this.activity = programCategoryActivity;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, VideosResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            this.activity.requestReloadUi();
        }
    }
}
