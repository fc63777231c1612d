package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.net.http.Callback;
import com.talrizo.core.net.http.Request;
import com.talrizo.core.net.http.Result;

/**
 * Redraws once videos load, so the footer count appears. Failures are ignored and the count stays
 * hidden.
 */
class ProgramCategoryActivity$3 implements Callback<VideosResponseBean> {
    final ProgramCategoryActivity activity;

    ProgramCategoryActivity$3(ProgramCategoryActivity programCategoryActivity) {
        this.activity = programCategoryActivity;
    }

    @Override
    public void onResult(Request request, Result errorCode, VideosResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            this.activity.refreshViews();
        }
    }
}
