/*
 * Receives a related-feed search response and posts a FeedsUiTask to the main thread, so the cache
 * write and the caller's callback both run there. The keyword, page index and caller callback kept
 * here are what that task reads later through its owner reference.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class FeedsCallback implements ActionTask.ResultCallback<FeedsResponseBean> {
    final CombineSearchCache owner;
    final String keyword;
    final int pageIndex;
    final ActionTask.ResultCallback callback;

    FeedsCallback(CombineSearchCache owner, String keyword, int pageIndex, ActionTask.ResultCallback callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean bean) {
        // The bean is not checked here; FeedsUiTask does the success and null checks.
        MainThreadUtil.runOnUiThread(new FeedsUiTask(this, bean, request, response));
    }
}
