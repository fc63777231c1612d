/*
 * Defines the contract shared by the published and partake topic lists: a snapshot of topics, plus
 * refresh and loadMore calls that report through a GroupTopicsResponseBean callback. It also
 * supplies checkUsers, which asks UserManager for topic authors missing from its cache. Once they
 * arrive it raises a model update so the screen can redraw with their details.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;

abstract class TopicListModel extends ModelNotifier {
    public abstract List<GroupTopicBean> getTopics();

    public abstract void loadMore(Context context, ActionTask.ResultCallback<GroupTopicsResponseBean> callback);

    public abstract void refresh(Context context, ActionTask.ResultCallback<GroupTopicsResponseBean> callback);

    protected void checkUsers(Context context, List<GroupTopicBean> topicBeans) {
        if (topicBeans==null) {
            return;
        }
        try {
            List<Long> userIds = new ArrayList<Long>();
            for(GroupTopicBean topic : topicBeans) {
                // Each topic whose author is not cached adds that user id, so an author of several
                // topics appears more than once.
                if (UserManager.getInstance().getCachedUser(topic.getUserId())==null) {
                    userIds.add(topic.getUserId());
                }
            }
            if (userIds.size()>0) {
                UserManager.getInstance().queryUsers(context, userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {
                        if (ResponseBean.isSuccess(responseBean)) {
                            // Only a successful user query notifies listeners; when every author
                            // is cached, no request is made at all.
                            notifyModelUpdate();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
