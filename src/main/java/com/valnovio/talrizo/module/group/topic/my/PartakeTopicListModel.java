/*
 * Keeps the topics the current user has taken part in as a list of PartakeTopicBean. From it, it
 * derives the GroupTopicBean list the screen shows by looking each topic id up in the group-topic
 * cache. refresh and loadMore fetch pages of 20 through GroupManager and hand the reply to
 * PartakeRefreshCallback or PartakeLoadMoreCallback. Those callbacks edit partakeTopics and
 * pageIndex directly, then call rebuildTopics and getFixedResult.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;

class PartakeTopicListModel extends TopicListModel {

    List<PartakeTopicBean> partakeTopics;
    /**
     * Derived from partakeTopics by rebuildTopics. Entries whose topic is not cached are left out,
     * so this list can be shorter than partakeTopics.
     */
    List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();

    int pageIndex;

    PartakeTopicListModel() {
        super();
        this.partakeTopics = new ArrayList<PartakeTopicBean>();

        // Starts from every cached page of the user's partake topics, joined in stored order; with
        // no cache, both lists start empty.
        List<PageResult<PartakeTopicBean>> cachedTopicPages = GroupManager.getInstance().getCachedPartakeTopic(ContextManager.getInstance().getCurrentUser().getId());
        if (cachedTopicPages!=null) {
            for(PageResult<PartakeTopicBean> page : cachedTopicPages) {
                partakeTopics.addAll(page.getItems());
            }
            rebuildTopics();
        }
    }

    final void rebuildTopics() {
        topics.clear();
        for(PartakeTopicBean partakeTopicBean : partakeTopics) {
            GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
            if (topicBean!=null) {
                topics.add(topicBean);
            }
        }
        checkUsers(AppManager.getInstance().getAppContext(), topics);
    }

    /**
     * Turns a partake reply into the GroupTopicsResponseBean the UI callbacks expect. It copies
     * status, message and the last flag, and maps each topic id through the cache, dropping
     * uncached ones. A null reply gives a bean with none of those fields set.
     */
    GroupTopicsResponseBean getFixedResult(PartakeTopicsResponseBean responseBean) {
        final GroupTopicsResponseBean bean = new GroupTopicsResponseBean();
        if (responseBean!=null) {
            bean.setStatus(responseBean.getStatus());
            bean.setMessage(responseBean.getMessage());
            bean.setLast(responseBean.isLast());
            bean.setGroupTopics(new ArrayList<GroupTopicBean>());
            if (responseBean.getPartakeTopics()!=null) {
                for(PartakeTopicBean partakeTopicBean : responseBean.getPartakeTopics()) {
                    GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
                    if (topicBean!=null) {
                        bean.getGroupTopics().add(topicBean);
                    }
                }
            }
        }
        return bean;
    }

    @Override
    public List<GroupTopicBean> getTopics() {
        return new ArrayList<GroupTopicBean>(this.topics);
    }

    @Override
    public void loadMore(Context context, ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // pageIndex is raised by the callback only on success, so a failed page is asked for again
        // next time.
        final int loadPageIndex = pageIndex+1;
        GroupManager.getInstance().loadPartakeTopics(context, ContextManager.getInstance().getCurrentUser().getId(), loadPageIndex, 20, new PartakeLoadMoreCallback(this, loadPageIndex, context, callback));
    }

    @Override
    public void refresh(Context context, ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        GroupManager.getInstance().loadPartakeTopics(context, ContextManager.getInstance().getCurrentUser().getId(), 0, 20,  new PartakeRefreshCallback(this, context, callback));
    }
}
