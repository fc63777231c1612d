/*
 * Completes a load-more after GroupManager.queryTopics replies. It rebuilds the topic list from
 * the cache and sends the fixed form of the saved partake page to the callback held by the
 * PartakeLoadMoreCallback. The query's own response bean is not read, so the callback fires even
 * when that query fails.
 */
package com.valnovio.talrizo.module.group.topic.my;

import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class PartakeLoadMoreQueryCallback implements ActionTask.ResultCallback<GroupTopicsResponseBean> {
    final PartakeLoadMoreCallback loadMoreCallback;
    final PartakeTopicsResponseBean partakeTopicsResponseBean;

    PartakeLoadMoreQueryCallback(PartakeLoadMoreCallback loadMoreCallback, PartakeTopicsResponseBean partakeTopicsResponseBean) {
        this.loadMoreCallback = loadMoreCallback;
        this.partakeTopicsResponseBean = partakeTopicsResponseBean;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
        loadMoreCallback.listModel.rebuildTopics();
        if (loadMoreCallback.callback!=null) {
            loadMoreCallback.callback.actionFinished(request, response, loadMoreCallback.listModel.getFixedResult(partakeTopicsResponseBean));
        }
    }
}
