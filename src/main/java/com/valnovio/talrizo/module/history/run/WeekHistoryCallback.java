package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.network.action.ActionListeners;
import com.talrizo.core.network.action.ActionResult;
import com.talrizo.core.network.action.NetworkAction;
import com.talrizo.core.thread.MainThreadHelper;

/**
 * Failed responses are dropped without notice, so the list keeps whatever it showed before.
 */
class WeekHistoryCallback implements ActionListeners.OnFinished<UserTrainingHistoryPageResponseBean> {

    final QueryWeekHistoryRunnable queryRunnable;
    WeekHistoryCallback(QueryWeekHistoryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }


    @Override
    public void actionFinished(NetworkAction action, ActionResult inData, UserTrainingHistoryPageResponseBean outData) {
        if (ResponseBean.isSuccess(outData)) {
            // The adapter is touched only on the main thread.
            MainThreadHelper.runOnMainThread(new WeekHistoryRunnable(this, outData));
        }
    }
}
