/*
 * Receives the network reply for a week's first history page, and only on success posts a
 * WeekHistoryRunnable to the UI thread. Failed replies are dropped, which leaves any cached rows
 * on screen.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.thread.MainThreadUtil;

class WeekHistoryCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {

    final QueryWeekHistoryRunnable queryRunnable;
    WeekHistoryCallback(QueryWeekHistoryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }


    @Override
    public void actionFinished(ActionRequest action, ActionResponse inData, UserTrainingHistoryPageResponseBean outData) {
        // The adapter is changed only on the UI thread, so the result is handed over instead of
        // being applied here.
        if (ResponseBean.isSuccess(outData)) {
            MainThreadUtil.runOnUiThread(new WeekHistoryRunnable(this, outData));
        }
    }
}
