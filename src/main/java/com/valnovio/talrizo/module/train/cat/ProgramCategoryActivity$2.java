package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;

/**
 * Handles the fresh category load.
 */
class ProgramCategoryActivity$2 implements ActionTask.ResultCallback<ProgramsCategoryResponseBean> {
    final ProgramCategoryActivity activity;
    final ProgramsCategoryResponseBean categories;

    ProgramCategoryActivity$2(ProgramCategoryActivity programCategoryActivity, ProgramsCategoryResponseBean categories) {
        this.activity = programCategoryActivity;
        this.categories = categories;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, ProgramsCategoryResponseBean resp) {
        // Loading is hidden on every outcome, since it may have been shown when no cache existed.
        this.activity.hideLoading();
        if (ResponseBean.isSuccess(resp)) {
            // A successful response is checked for programs that are not yet loaded and redrawn at
            // once.
            ProgramCategoryActivity.access$4800(this.activity, resp);
            this.activity.requestReloadUi();
        } else if (this.categories == null) {
            this.activity.showNetworkError(resp);
        }
    }
}
