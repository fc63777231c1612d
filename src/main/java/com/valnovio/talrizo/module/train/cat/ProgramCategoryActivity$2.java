package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.response.ProgramCategoriesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.net.http.Callback;
import com.talrizo.core.net.http.Request;
import com.talrizo.core.net.http.Result;

/**
 * Handles the fresh category load.
 */
class ProgramCategoryActivity$2 implements Callback<ProgramCategoriesResponseBean> {
    final ProgramCategoryActivity activity;
    final ProgramCategoriesResponseBean categories;

    ProgramCategoryActivity$2(ProgramCategoryActivity programCategoryActivity, ProgramCategoriesResponseBean categories) {
        this.activity = programCategoryActivity;
        this.categories = categories;
    }

    @Override
    public void onResult(Request request, Result errorCode, ProgramCategoriesResponseBean resp) {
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
