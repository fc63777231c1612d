/*
 * Receives the first-page history response that QueryHistoryTask requested. Only a successful
 * response is handed to ApplyHistoryTask on the main thread. A failed one is dropped silently, so
 * the list keeps whatever cached or earlier rows it already showed.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class HistoryQueryCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {
    final QueryHistoryTask queryTask;
    HistoryQueryCallback(QueryHistoryTask queryTask) {
        this.queryTask = queryTask;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean data) {
        if (ResponseBean.isSuccess(data)) {
            MainThreadUtil.runOnUiThread(new ApplyHistoryTask(this, data));
        }
    }
}
