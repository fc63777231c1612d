/*
 * Receives the first page of a month's run history from the server and, when the response
 * succeeds, hands it to the UI thread for display.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.thread.MainThreadUtil;

class HistoryPageCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {

    final QueryHistoryTask queryTask;

    HistoryPageCallback(QueryHistoryTask queryTask) {
        this.queryTask = queryTask;
    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse actionResponse, final UserTrainingHistoryPageResponseBean resp) {
        // Failed responses are dropped without a message, so the list keeps whatever cached data
        // SelectTask already showed.
        if (ResponseBean.isSuccess(resp)) {
            MainThreadUtil.runOnUiThread(new ApplyHistoryPageTask(this, resp));
        }
    }
}
