/*
 * Turns the reply to a chart page request for monthly run stats into the chart's three-value
 * callback: success, whether more pages exist, and the page data. It hides the chart spinner first
 * on every reply, whatever the outcome.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserMonthlyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;

import java.util.List;

class MonthlyStatsCallback implements ActionTask.ResultCallback<UserMonthlyTrainingStatsResponseBean> {

    final ChartCallback chartCallback;
    final int pageSize;
    final TriCallback<Boolean, Boolean, List<UserMonthlyTrainingStatBean>> callback;

    MonthlyStatsCallback(ChartCallback chartCallback, int pageSize, TriCallback<Boolean, Boolean, List<UserMonthlyTrainingStatBean>> callback) {
        this.chartCallback = chartCallback;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse actionResponse, UserMonthlyTrainingStatsResponseBean resp) {
        chartCallback.fragment.hideChartProgress();
        boolean success = ResponseBean.isSuccess(resp);
        // Failure forces hasMore to false, and because of the short-circuit, resp is not read when
        // the request failed.
        boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getData(), pageSize);
        // On failure the callback gets null data, never a partial list.
        List<UserMonthlyTrainingStatBean> data = success ? resp.getData() : null;
        callback.callback(success, hasMore, data);
    }
}
