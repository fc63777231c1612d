/*
 * Turns a monthly stats response into the chart adapter's three-part result: success, whether more
 * pages exist, and the loaded months.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserMonthlyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class MonthlyStatsCallback implements ActionTask.ResultCallback<UserMonthlyTrainingStatsResponseBean> {
    final MonthlyChartListener listener;
    final int pageSize;
    final TriCallback result;

    MonthlyStatsCallback(MonthlyChartListener listener, int pageSize, TriCallback result) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.result = result;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserMonthlyTrainingStatsResponseBean userMonthlyTrainingStatsResponseBean) {
        // Hides the chart spinner for every response, failed ones and page 0 included.
        listener.fragment.hideChartProgress();
        boolean success = ResponseBean.isSuccess(userMonthlyTrainingStatsResponseBean);
        // Short-circuits on failure, so getData is not read from a failed response and hasMore is
        // false.
        boolean hasMore = success && ResponseBean.hasMore(userMonthlyTrainingStatsResponseBean.isLast(), userMonthlyTrainingStatsResponseBean.getData(), pageSize);
        // A failure passes null data, so the receiver must handle null.
        result.callback(success, hasMore, success ? userMonthlyTrainingStatsResponseBean.getData() : null);
    }
}
