/*
 * Keeps the topics the current user has published, seeded from GroupManager's cached user topics
 * and grown by pages of 20 from loadMoreGroupTopic. refresh and loadMore both edit topics and
 * pageIndex while holding the model's lock, then ask checkUsers to fetch unknown authors. Both
 * pass the raw reply on to the caller's callback, whether or not it succeeded.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;

class PublishedTopicListModel extends TopicListModel {

    List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();
    /**
     * The last page loaded with success: refresh sets it to 0, and each successful loadMore sets
     * it to the page it asked for.
     */
    int pageIndex;

    PublishedTopicListModel() {
        super();
        List<GroupTopicBean> cachedTopics = GroupManager.getInstance().getCachedUserGroupTopic(ContextManager.getInstance().getCurrentUser().getId());
        if (cachedTopics!=null) {
            synchronized (this) {
                this.topics.addAll(cachedTopics);
            }
        }
        checkUsers(AppManager.getInstance().getAppContext(), this.topics);
    }

    /**
     * Returns a copy taken under the same lock the reply handlers use, so callers never hold the
     * live list.
     */
    @Override
    public synchronized List<GroupTopicBean> getTopics() {
        return new ArrayList<GroupTopicBean>(this.topics);
    }

    @Override
    public void loadMore(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // For example, after a refresh pageIndex is 0, so this asks for page 1 and stores 1 on
        // success.
        final int nextPage = this.pageIndex+1;
        GroupManager.getInstance().loadMoreGroupTopic(context, ContextManager.getInstance().getCurrentUser().getId(), null, nextPage, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
                if (responseBean!=null&&responseBean.isSuccess()) {
                    synchronized (PublishedTopicListModel.this) {
                        pageIndex = nextPage;
                        if (responseBean.getGroupTopics() != null) topics.addAll(responseBean.getGroupTopics());
                    }
                    checkUsers(context, topics);
                }
                // The callback gets the reply even on failure, so the caller can end its loading
                // state.
                if (callback!=null) {
                    callback.actionFinished(request, response, responseBean);
                }
            }
        });
    }

    @Override
    public void refresh(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        GroupManager.getInstance().loadMoreGroupTopic(context, ContextManager.getInstance().getCurrentUser().getId(), null, 0, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
                if (responseBean!=null&&responseBean.isSuccess()) {
                    synchronized (PublishedTopicListModel.this) {
                        pageIndex = 0;
                        // Clearing before adding makes a refresh replace every earlier page
                        // instead of appending to them.
                        topics.clear();
                        if (responseBean.getGroupTopics() != null) topics.addAll(responseBean.getGroupTopics());
                    }
                    checkUsers(context, topics);
                }
                if (callback!=null) {
                    callback.actionFinished(request, response, responseBean);
                }
            }
        });
    }
}
