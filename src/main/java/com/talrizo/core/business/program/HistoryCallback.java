/*
 * Handles the reply to a program history load. On success it merges, caches and stores the
 * history, then starts the user program stats and user video stats requests. A shared counter
 * waits for all of them before a PendingCompletion continues. On failure the reply goes straight
 * to the wrapped callback. The later callbacks in the chain read this object's manager, context
 * and callback.
 */
package com.talrizo.core.business.program;

import android.content.Context;

import com.talrizo.core.bean.response.ProgramHistoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.concurrent.atomic.AtomicInteger;

class HistoryCallback implements ActionTask.ResultCallback<ProgramHistoryResponseBean> {
    final ProgramManager manager;
    final Context context;
    /**
     * The caller's callback; it may be null, in which case no result is reported.
     */
    final ActionTask.ResultCallback callback;

    HistoryCallback(ProgramManager manager, Context context, ActionTask.ResultCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ProgramHistoryResponseBean resp) {
        if (ResponseBean.isSuccess(resp)) {
            manager.mergeHistoies(resp.getUserPrograms());
            manager.programHistoryCache.set(resp.getUserPrograms());
            manager.storeProgramHistory(context);

            // one count for this call and one for each stats request
            AtomicInteger counter = new AtomicInteger();
            counter.incrementAndGet();

            Runnable runnable = new PendingCompletion(this, counter, resp, request, response);

            // Each count is added before its request starts, so a stats callback that fires at
            // once cannot bring the count to zero while other work remains.
            counter.incrementAndGet();
            ProgramManager.getInstance().recoverUserProgramStats(context, new UserStatsCallback(this, runnable));

            counter.incrementAndGet();
            ProgramManager.getInstance().recoverUserVideoStats(context, new VideoStatsCallback(this, runnable));

            // Drops this call's own count. With the counter at 3, the three runs take it to 2, 1
            // and 0, and only the run that reaches 0 goes on.
            runnable.run();
        } else {
            if (callback != null) {
                callback.actionFinished(request, response, resp);
            }
        }
    }
}
