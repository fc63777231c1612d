/*
 * Handles the reply to a request for a further page of topics the current user has taken part in.
 * On success it appends that page to the shared PartakeTopicListModel. If any of the page's topics
 * are in the group-topic cache, it asks GroupManager.queryTopics for them and lets
 * PartakeLoadMoreQueryCallback finish; otherwise it rebuilds and answers at once. Every path ends
 * with rebuildTopics and then getFixedResult, so the caller's callback sees the model already
 * updated.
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

class PartakeLoadMoreCallback implements ActionTask.ResultCallback<PartakeTopicsResponseBean> {
    final PartakeTopicListModel listModel;
    /**
     * The page this request asked for. It is copied into the model only on success, so after a
     * failure the next loadMore asks for the same page again.
     */
    final int pageIndex;
    final Context context;
    final ActionTask.ResultCallback callback;

    PartakeLoadMoreCallback(PartakeTopicListModel listModel, int pageIndex, Context context, ActionTask.ResultCallback callback) {
        this.listModel = listModel;
        this.pageIndex = pageIndex;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, PartakeTopicsResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            listModel.pageIndex = pageIndex;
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
            // PartakeLoadMoreQueryCallback reads listModel and callback from this object, so in
            // that case the answer is sent from there once the query returns.
            if (topicIds.size()>0) {
                GroupManager.getInstance().queryTopics(context, topicIds, new PartakeLoadMoreQueryCallback(this, responseBean));
            }
            else {
                listModel.rebuildTopics();
                if (callback!=null) {
                    callback.actionFinished(request, response, listModel.getFixedResult(responseBean));
                }
            }
        } else {
            // Failure keeps the earlier pages, and the callback still gets a fixed result carrying
            // the failed status.
            listModel.rebuildTopics();
            if (callback!=null) {
                callback.actionFinished(request, response, listModel.getFixedResult(responseBean));
            }
        }
    }
}
