/*
 * Completes a refresh after GroupManager.queryTopics replies. It rebuilds the topic list from the
 * cache and hands the fixed form of the saved first page to the callback kept by the
 * PartakeRefreshCallback. The query's response bean is not read, so the callback runs whatever
 * that query returned.
 */
package com.valnovio.talrizo.module.group.topic.my;

import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class PartakeQueryCallback implements ActionTask.ResultCallback<GroupTopicsResponseBean> {
    final PartakeRefreshCallback refreshCallback;
    final PartakeTopicsResponseBean partakeTopicsResponseBean;

    PartakeQueryCallback(PartakeRefreshCallback refreshCallback, PartakeTopicsResponseBean partakeTopicsResponseBean) {
        this.refreshCallback = refreshCallback;
        this.partakeTopicsResponseBean = partakeTopicsResponseBean;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
        refreshCallback.listModel.rebuildTopics();
        if (refreshCallback.callback!=null) {
            refreshCallback.callback.actionFinished(request, response, refreshCallback.listModel.getFixedResult(partakeTopicsResponseBean));
        }
    }
}
