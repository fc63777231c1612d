/*
 * Callback for the info search. It does no work itself but posts an InfoCompleteRunnable to the UI
 * thread. Both searches therefore lower their shared counter on the same thread, and the two
 * decrements cannot interleave.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class InfoResultCallback implements ActionTask.ResultCallback<ResponseBean> {
    final SearchTask searchTask;
    final ValueBean<Integer> bean;
    final Runnable onComplete;

    InfoResultCallback(SearchTask searchTask, ValueBean<Integer> bean, Runnable onComplete) {
        this.searchTask = searchTask;
        this.bean = bean;
        this.onComplete = onComplete;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
        MainThreadUtil.runOnUiThread(new InfoCompleteRunnable(this));
    }
}
