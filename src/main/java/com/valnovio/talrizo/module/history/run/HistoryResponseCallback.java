/*
 * Receives the response to a first-page run history query and keeps queryRunnable so the result
 * can later be checked against the selection it was made for. A successful result is handed to
 * ApplyHistoryRunnable on the main thread.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.thread.MainThreadUtil;

class HistoryResponseCallback implements ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean> {
    final QueryHistoryRunnable queryRunnable;

    HistoryResponseCallback(QueryHistoryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }

    @Override
    public void actionFinished(ActionRequest action, ActionResponse result, final UserTrainingHistoryPageResponseBean bean) {
        // A response that isSuccess rejects is ignored, so the list keeps whatever it showed
        // before.
        if (ResponseBean.isSuccess(bean)) {
            MainThreadUtil.runOnUiThread(new ApplyHistoryRunnable(this, bean));
        }
    }
}
