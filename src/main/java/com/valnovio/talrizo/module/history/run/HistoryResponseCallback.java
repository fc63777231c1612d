package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.thread.MainThreadHelper;
import com.talrizo.core.network.action.Action;
import com.talrizo.core.network.action.ActionCallbacks;
import com.talrizo.core.network.action.ActionResult;

/**
 * A failed reply is dropped silently, and the list keeps whatever it showed. A success is applied
 * on the main thread because it changes the adapter.
 */
class HistoryResponseCallback implements ActionCallbacks.ResponseCallback<UserTrainingHistoryPageResponseBean> {
    final QueryHistoryRunnable queryRunnable;

    HistoryResponseCallback(QueryHistoryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }

    @Override
    public void actionFinished(Action action, ActionResult result, final UserTrainingHistoryPageResponseBean bean) {
        if (ResponseBean.isSuccess(bean)) {
            MainThreadHelper.runOnMainThread(new ApplyHistoryRunnable(this, bean));
        }
    }
}
