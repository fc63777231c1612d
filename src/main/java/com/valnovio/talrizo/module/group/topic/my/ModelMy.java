/*
 * Lists the topics posted by the current user, starting from cache and then paging from the server
 * with loadMoreGroupTopic. refresh replaces the list with page 0, and loadMore appends the next
 * page. Both pass the server result unchanged to a non-null callback and look up missing authors
 * afterwards. Changes to topics and pageIndex are made under the object lock, the same lock
 * getTopics uses to hand out a copy.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;

class ModelMy extends Model {
    int pageIndex;
    List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();

    ModelMy() {
        // Cached topics of the current user; checkUsers still runs when nothing is cached and does
        // nothing on the empty list.
        List<GroupTopicBean> caches = GroupManager.getInstance().getCachedUserGroupTopic(ContextManager.getInstance().getCurrentUser().getId());
        if (caches != null) {
            synchronized (this) {
                topics.addAll(caches);
            }
        }
        checkUsers(App.currentApp().getApplicationContext(), topics);
    }

    @Override
    public synchronized List<GroupTopicBean> getTopics() {
        return new ArrayList<GroupTopicBean>(topics);
    }

    @Override
    public void refresh(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // The null argument and index 0 request the first page.
        GroupManager.getInstance().loadMoreGroupTopic(context, ContextManager.getInstance().getCurrentUser().getId(), null, 0, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    synchronized (ModelMy.this) {
                        pageIndex = 0;
                        topics.clear();
                        // A successful reply with no topic list leaves the list empty.
                        if (result.getGroupTopics() != null) topics.addAll(result.getGroupTopics());
                    }
                    checkUsers(context, topics);
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    @Override
    public void loadMore(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        // Computed before the request; pageIndex moves only on success, so a failed loadMore
        // repeats the same page.
        final int nextIndex = pageIndex+1;
        GroupManager.getInstance().loadMoreGroupTopic(context, ContextManager.getInstance().getCurrentUser().getId(), null, nextIndex, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result!=null && result.isSuccess()) {
                    synchronized (ModelMy.this) {
                        pageIndex = nextIndex;
                        if (result.getGroupTopics() != null) topics.addAll(result.getGroupTopics());
                    }
                    // Checks authors over the whole list, not only the new page; users already
                    // cached are skipped by checkUsers.
                    checkUsers(context, topics);
                }
                if (callback!=null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }
}
