/*
 * Receives an info search response and posts an InfosUiTask to the main thread, carrying the
 * keyword, page index and caller callback it stores. The cache is therefore written on the main
 * thread, however the network layer calls back.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class InfosCallback implements ActionTask.ResultCallback<InfosResponseBean> {
    final CombineSearchCache owner;
    final String keyword;
    final int pageIndex;
    final ActionTask.ResultCallback callback;

    InfosCallback(CombineSearchCache owner, String keyword, int pageIndex, ActionTask.ResultCallback callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
        // No checks here; InfosUiTask decides whether the cache changes.
        MainThreadUtil.runOnUiThread(new InfosUiTask(this, bean, request, response));
    }
}
