/*
 * Final step of the plan recovery chain: handles the reloaded program plan list. It reaches the
 * manager, context and caller's callback through the chain of callbacks that led here. On success
 * it merges, caches and stores the new history and posts the trains update notice.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class HistoryReloadCallback implements ActionTask.ResultCallback<ProgramHistoryResponseBean> {

    final PlanJoinCallback planJoinCallback;

    HistoryReloadCallback(PlanJoinCallback planJoinCallback) {
        this.planJoinCallback = planJoinCallback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ProgramHistoryResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            planJoinCallback.planRecoverCallback.pendingCompletion.historyCallback.manager.mergeHistoies(resp.getUserPrograms());
            planJoinCallback.planRecoverCallback.pendingCompletion.historyCallback.manager.programHistoryCache.set(resp.getUserPrograms());
            planJoinCallback.planRecoverCallback.pendingCompletion.historyCallback.manager.storeProgramHistory(planJoinCallback.planRecoverCallback.pendingCompletion.historyCallback.context);
            NotificationCenter.getInstance().notify("NOTIFICATION_MY_TRAINS_UPDATE", null);
        }
        // The caller's callback gets this reload reply whether it succeeded or not, and never the
        // history bean of the first load.
        ActionTask.ResultCallback cb = planJoinCallback.planRecoverCallback.pendingCompletion.historyCallback.callback;
        if (cb != null) cb.actionFinished(request, response, resp);
    }

}
