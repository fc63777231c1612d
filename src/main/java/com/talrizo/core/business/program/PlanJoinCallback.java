/*
 * Handles the reply to the batch join of recovered train plans. On success it marks the current
 * user in the manager's dateChangeUserIds and requests the program plan list again, with
 * HistoryReloadCallback handling the reply. On failure it reports the original history bean to the
 * caller.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.h.k.program.ListProgramPlanRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class PlanJoinCallback implements ActionTask.ResultCallback<ResponseBean> {
    final PlanRecoverCallback planRecoverCallback;

    PlanJoinCallback(PlanRecoverCallback planRecoverCallback) {
        this.planRecoverCallback = planRecoverCallback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            planRecoverCallback.pendingCompletion.historyCallback.manager.dateChangeUserIds.add(ContextManager.getInstance().getCurrentUser().getId());

            ActionTask.execute(new ListProgramPlanRequest(planRecoverCallback.pendingCompletion.historyCallback.context), ProgramHistoryResponseBean.class, new HistoryReloadCallback(this));
        } else {
            if (planRecoverCallback.pendingCompletion.historyCallback.callback != null) {
                // The status is overwritten with "0" only when a caller's callback exists; with
                // none, the failure is reported nowhere.
                planRecoverCallback.pendingCompletion.bean.setStatus("0");

                planRecoverCallback.pendingCompletion.historyCallback.callback.actionFinished(request, response, planRecoverCallback.pendingCompletion.bean);
            }
        }
    }
}
