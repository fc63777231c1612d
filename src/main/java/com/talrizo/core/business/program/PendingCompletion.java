/*
 * Shared completion step, run once by the history callback itself and once by each stats callback;
 * the counter decides which run goes on. That run either ends the load or starts plan recovery.
 * Ending the load posts the trains update notice and passes the original history response to the
 * caller. Recovery starts through PlanRecoverCallback when no history came back.
 */
package com.talrizo.core.business.program;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.concurrent.atomic.AtomicInteger;

class PendingCompletion implements Runnable {
    final HistoryCallback historyCallback;
    final AtomicInteger counter;
    final ProgramHistoryResponseBean bean;
    final ActionRequest request;
    final ActionResponse response;

    PendingCompletion(HistoryCallback historyCallback, AtomicInteger counter, ProgramHistoryResponseBean bean, ActionRequest request, ActionResponse response) {
        this.historyCallback = historyCallback;
        this.counter = counter;
        this.bean = bean;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        int count = counter.decrementAndGet();

        // only the last of the pending tasks continues
        if (count <= 0) {
            // Recovery runs only when the cache is empty and the current user is not yet in
            // dateChangeUserIds. PlanJoinCallback adds the user there after a successful join, so
            // later loads for that user skip recovery.
            if (historyCallback.manager.programHistoryCache.size() == 0 && !historyCallback.manager.dateChangeUserIds.contains(ContextManager.getInstance().getCurrentUser().getId())) {
                historyCallback.manager.requestRecoverProgramPlans(historyCallback.context, new PlanRecoverCallback(this));
            } else {
                NotificationCenter.getInstance().notify("NOTIFICATION_MY_TRAINS_UPDATE", null);
                if (historyCallback.callback != null) {
                    historyCallback.callback.actionFinished(request, response, bean);
                }
            }
        }
    }

}
