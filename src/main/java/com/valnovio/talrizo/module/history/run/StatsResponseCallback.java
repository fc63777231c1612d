/*
 * Completes a chart page request. It hides the chart spinner, works out whether the request
 * succeeded and whether more pages follow, and passes both flags and the data to the chart's
 * callback.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserDailyTrainingStatsResponseBean;
import com.talrizo.core.business.TriCallback;

class StatsResponseCallback implements ActionTask.ResultCallback<UserDailyTrainingStatsResponseBean> {
    final RunChartListener listener;
    final int pageSize;
    final TriCallback callback;

    StatsResponseCallback(RunChartListener listener, int pageSize, final TriCallback callback) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse result, final UserDailyTrainingStatsResponseBean bean) {
        listener.fragment.hideChartProgress();
        boolean somethingCome = ResponseBean.isSuccess(bean);
        // hasMore is only evaluated on success, so bean is not read on failure; in that case the
        // data argument passed on is null.
        boolean hasMore = somethingCome && ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize);
        callback.callback(somethingCome, hasMore, somethingCome ? bean.getData() : null);

    }


}
