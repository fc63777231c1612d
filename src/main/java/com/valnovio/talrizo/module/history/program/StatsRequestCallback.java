/*
 * Handles a chart page of monthly stats. It always hides the chart spinner first, even on failure.
 * It then reports success, whether more pages exist and the rows, passing null rows on failure. On
 * failure hasMore is false without reading the response body. On success ResponseBean.hasMore
 * decides from isLast, the rows and the requested page size.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserMonthlyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class StatsRequestCallback implements ActionTask.ResultCallback<UserMonthlyTrainingStatsResponseBean> {
    final MonthlyChartListener listener;
    final int pageSize;
    final TriCallback callback;
    StatsRequestCallback(MonthlyChartListener listener, int pageSize, TriCallback callback) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserMonthlyTrainingStatsResponseBean data) {
        listener.fragment.hideChartProgress();
        boolean success = ResponseBean.isSuccess(data);
        boolean hasMore = !success ? false : ResponseBean.hasMore(data.isLast(), data.getData(), pageSize);
        callback.callback(success, hasMore, success ? data.getData() : null);
    }
}
