package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.response.ProgramCategoriesResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;

/**
 * Handles the fresh category load.
 */
class ProgramCategoryActivity$2 implements ActionTask.ResultCallback<ProgramCategoriesResponseBean> {
    final ProgramCategoryActivity activity;
    final ProgramCategoriesResponseBean categories;

    ProgramCategoryActivity$2(ProgramCategoryActivity programCategoryActivity, ProgramCategoriesResponseBean categories) {
        this.activity = programCategoryActivity;
        this.categories = categories;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse errorCode, ProgramCategoriesResponseBean resp) {
        // Loading is hidden on every outcome, since it may have been shown when no cache existed.
        this.activity.hideLoading();
        if (ResponseBean.isSuccess(resp)) {
            // A successful response is checked for programs that are not yet loaded and redrawn at
            // once.
            ProgramCategoryActivity.access$4800(this.activity, resp);
            this.activity.refreshViews();
        } else if (this.categories == null) {
            this.activity.showError(resp);
        }
    }
}
