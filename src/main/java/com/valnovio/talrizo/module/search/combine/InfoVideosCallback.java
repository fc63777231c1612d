/*
 * Receives an info-video search response and posts an InfoVideosUiTask to the main thread, so that
 * the infoVideos list and the caller's callback are only touched there. It keeps the keyword, page
 * index and caller callback for that task to read.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class InfoVideosCallback implements ActionTask.ResultCallback<InfosResponseBean> {
    final CombineSearchCache owner;
    final String keyword;
    final int pageIndex;
    final ActionTask.ResultCallback callback;

    InfoVideosCallback(CombineSearchCache owner, String keyword, int pageIndex, ActionTask.ResultCallback callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean bean) {
        // The response is passed through unchecked; success handling is in InfoVideosUiTask.
        MainThreadUtil.runOnUiThread(new InfoVideosUiTask(this, bean, request, response));
    }
}
