/*
 * Receives the result of the first-page history query and hands successful pages to
 * ApplyFirstPageRunnable on the UI thread; it keeps its QueryFirstPageRunnable so that runnable
 * can reach the fragment and the queried month.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class FirstPageCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {
    final QueryFirstPageRunnable queryRunnable;

    FirstPageCallback(QueryFirstPageRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final UserTrainingHistoryPageResponseBean userTrainingHistoryPageResponseBean) {
        // A failed response is dropped, leaving the list as it was.
        if (ResponseBean.isSuccess(userTrainingHistoryPageResponseBean)) {
            MainThreadUtil.runOnUiThread(new ApplyFirstPageRunnable(this, userTrainingHistoryPageResponseBean));
        }
    }
}
