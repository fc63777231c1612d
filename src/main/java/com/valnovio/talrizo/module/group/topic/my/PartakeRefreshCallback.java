/*
 * Handles the reply to a request for the first page of topics the current user has taken part in,
 * replacing the PartakeTopicListModel's partake list on success. It then takes one of the same two
 * paths as the load-more handler. If any of the page's topics are in the group-topic cache, it
 * makes a GroupManager.queryTopics round trip through PartakeQueryCallback; otherwise it rebuilds
 * and answers at once.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;

class PartakeRefreshCallback implements ActionTask.ResultCallback<PartakeTopicsResponseBean> {
    final PartakeTopicListModel listModel;
    final Context context;
    final ActionTask.ResultCallback callback;

    PartakeRefreshCallback(PartakeTopicListModel listModel, Context context, ActionTask.ResultCallback callback) {
        this.listModel = listModel;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, PartakeTopicsResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            // A refresh restarts paging, so the next loadMore asks for page 1. The list is cleared
            // before the new page is added, which drops every earlier page.
            listModel.pageIndex = 0;
            listModel.partakeTopics.clear();
            if (responseBean.getPartakeTopics()!=null) {
                listModel.partakeTopics.addAll(responseBean.getPartakeTopics());
            }

            List<Long> topicIds = new ArrayList<Long>();
            if (responseBean.getPartakeTopics()!=null) {
                for(PartakeTopicBean partakeTopicBean : responseBean.getPartakeTopics()) {
                    GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
                    if (topicBean!=null) {
                        topicIds.add(topicBean.getId());
                    }
                }
            }
            if (topicIds.size()>0) {
                GroupManager.getInstance().queryTopics(context, topicIds, new PartakeQueryCallback(this, responseBean));
            }
            else {
                listModel.rebuildTopics();
                if (callback!=null) {
                    callback.actionFinished(request, response, listModel.getFixedResult(responseBean));
                }
            }
        } else {
            // On failure the old partake list stays, and the callback gets the rebuilt topics and
            // a fixed result with the failed status.
            listModel.rebuildTopics();
            if (callback!=null) {
                callback.actionFinished(request, response, listModel.getFixedResult(responseBean));
            }
        }
    }
}
