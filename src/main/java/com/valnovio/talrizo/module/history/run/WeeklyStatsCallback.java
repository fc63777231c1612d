/*
 * Converts a weekly stats reply into the chart's three-value callback: a success flag, whether
 * more pages exist, and the page's weeks.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserWeeklyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;

class WeeklyStatsCallback implements ActionTask.ResultCallback<UserWeeklyTrainingStatsResponseBean>{

    final WeeklyChartListener listener;
    final TriCallback callback;
    final int pageSize;
    WeeklyStatsCallback(
            WeeklyChartListener listener,
            int pageSize,
            TriCallback callback) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse inData, UserWeeklyTrainingStatsResponseBean outData) {
        // Hidden on every reply, including failures and first pages where it was never shown.
        listener.fragment.hideChartLoading();
        boolean success = ResponseBean.isSuccess(outData);
        // hasMore is evaluated only after success, so outData is not dereferenced when the request
        // failed.
        boolean hasMore = success && ResponseBean.hasMore(outData.isLast(), outData.getData(), this.pageSize);

        // On failure the chart receives false, false and a null list.
        callback.callback(success, success ? hasMore : false, success ? outData.getData() : null);
    }

}
