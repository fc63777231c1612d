/*
 * Receives the first history page fetched by LoadAllHistoryRunnable. On success it hands the page
 * to HistoryPageUpdateRunnable on the UI thread. Failed responses are dropped, so the list keeps
 * whatever it showed.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class HistoryPageCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {

    /**
     * Back-reference used by HistoryPageUpdateRunnable to reach the selected bean and fragment.
     */
    final LoadAllHistoryRunnable owner;

    HistoryPageCallback(LoadAllHistoryRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            MainThreadUtil.runOnUiThread(new HistoryPageUpdateRunnable(this, responseBean));
        }
    }
}
