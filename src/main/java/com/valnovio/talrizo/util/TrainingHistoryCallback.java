/*
 * Receives a training history record linked to a QR code and routes it to
 * TrainingHistoryDispatcher, which picks the action by the record's train type. When the record
 * names both a plan and a plan item, the default plan is queried first. In that case the
 * dispatcher runs only after the query returns, whatever its result. A failed request or a missing
 * history shows the error instead.
 */
package com.valnovio.talrizo.util;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryResponseBean;
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanResponseBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class TrainingHistoryCallback implements ActionTask.ResultCallback<UserTrainingHistoryResponseBean> {
    final BaseActivity activity;
    final String qrCode;

    TrainingHistoryCallback(BaseActivity activity, String qrCode) {
        this.activity = activity;
        this.qrCode = qrCode;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserTrainingHistoryResponseBean userTrainingHistoryResponseBean) {
        // Closes the indicator for the history request before any follow-up request opens a new
        // one.
        activity.dismissLoading();
        if (ResponseBean.isSuccess(userTrainingHistoryResponseBean) && userTrainingHistoryResponseBean.getHistory() != null) {
            final Runnable dispatcher = new TrainingHistoryDispatcher(this, userTrainingHistoryResponseBean);
            // Both ids must be non-null. A record with a plan id but no item id skips the plan
            // query and dispatches at once.
            if (userTrainingHistoryResponseBean.getHistory().getPlanId() != null && userTrainingHistoryResponseBean.getHistory().getPlanItemId() != null) {
                activity.showDefaultLoading();
                SyllabusManager.getInstance().queryDefaultPlan(activity, new ActionTask.ResultCallback<UserTrainingPlanResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserTrainingPlanResponseBean userTrainingPlanResponseBean) {
                        activity.dismissLoading();
                        // Runs without checking the plan reply, so a failed plan query still leads
                        // to dispatch.
                        dispatcher.run();
                    }
                });
            } else {
                dispatcher.run();
            }
        } else {
            ViewUtil.showNetworkError(activity, userTrainingHistoryResponseBean);
        }
    }
}
