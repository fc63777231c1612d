/*
 * Handles the plan recovery reply and decides whether to batch join the manager's train plans,
 * with PlanJoinCallback as the next step. Otherwise it ends the chain by reporting the history
 * bean to the caller.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class PlanRecoverCallback implements ActionTask.ResultCallback<ResponseBean> {
    final PendingCompletion pendingCompletion;

    PlanRecoverCallback(PendingCompletion pendingCompletion) {
        this.pendingCompletion = pendingCompletion;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
        // Both checks must pass: the first history load succeeded, and recovery either succeeded
        // or returned status "2", which is accepted as well.
        if (ResponseBean.isSuccess(pendingCompletion.bean) && (ResponseBean.isSuccess(resp) || ResponseBean.isStatusMatch(resp, "2"))) {
            pendingCompletion.historyCallback.manager.requestBatchJoinProgramsMergeTrainPlan(pendingCompletion.historyCallback.context, pendingCompletion.historyCallback.manager.getTrainPlans(), new PlanJoinCallback(this));
        } else {
            if (pendingCompletion.historyCallback.callback != null) {
                pendingCompletion.bean.setStatus("0");

                pendingCompletion.historyCallback.callback.actionFinished(request, response, pendingCompletion.bean);
            }
        }
    }
}
