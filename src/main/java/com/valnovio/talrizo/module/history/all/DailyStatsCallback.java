/*
 * Turns a daily-stats page response into the chart's TriCallback. It hides the chart progress bar,
 * works out success and whether more pages follow, and then passes both flags with the data, or
 * null on failure. The page size comes from the original request so hasMore can be judged against
 * it.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserDailyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

class DailyStatsCallback implements ActionTask.ResultCallback<UserDailyTrainingStatsResponseBean> {

    final ChartDataListener listener;

    final int pageSize;
    final TriCallback<Boolean, Boolean, List<UserDailyTrainingStatBean>> callback;

    DailyStatsCallback(ChartDataListener listener, int pageSize, TriCallback<Boolean, Boolean, List<UserDailyTrainingStatBean>> callback) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, UserDailyTrainingStatsResponseBean responseBean) {
        // Runs for every response, success or not, so the spinner shown in onChartRequest is
        // always cleared.
        listener.fragment.hideChartProgress();
        boolean success = ResponseBean.isSuccess(responseBean);
        // The && short-circuit means isLast and getData are read only from a successful response.
        boolean hasMore = success && ResponseBean.hasMore(responseBean.isLast(), responseBean.getData(), pageSize);
        // Failure reports (false, false, null) to the chart.
        callback.callback(success, hasMore, !success ? null : responseBean.getData());
    }
}
