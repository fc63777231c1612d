/*
 * Handles adding the recommended syllabus plan. On success it runs the continuation, but first
 * loads the default plan through DefaultPlanCallback when SyllabusManager has no current syllabus.
 * On failure it offers a retry through RetrySyllabusRunnable.
 */
package com.valnovio.talrizo.module.login;

import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class SyllabusPlanCallback implements ActionTask.ResultCallback<IdResponseBean> {
    final FirstLoginActivity activity;
    /**
     * Also read by DefaultPlanCallback and RetrySyllabusRunnable, which run or pass on this same
     * continuation.
     */
    final Runnable runnable;

    SyllabusPlanCallback(FirstLoginActivity firstLoginActivity, Runnable runnable) {
        this.activity = firstLoginActivity;
        this.runnable = runnable;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse resp, IdResponseBean obj) {
        if (ResponseBean.isSuccess(obj)) {
            if (SyllabusManager.getInstance().getCurrentSyllabus() == null) {
                SyllabusManager.getInstance().queryDefaultPlan(activity.getContext(),
                        new DefaultPlanCallback(this));
            } else {
                runnable.run();
            }
        } else {
            activity.showRetry(obj, new RetrySyllabusRunnable(this));
        }
    }
}
