/*
 * Shared base for the two lists of topics tied to the current user. Subclasses supply the topic
 * list and the refresh and paging requests, each delivering its results as a
 * GroupTopicsResponseBean. checkUsers, used by both, fetches authors missing from the user cache
 * and asks listeners to redraw once they arrive.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.content.Context;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;

abstract class Model extends com.talrizo.core.app.Model {
    /**
     * Topics requested per page by the subclasses.
     */
    public static final int pageSize = 20;

    abstract public List<GroupTopicBean> getTopics();

    abstract public void refresh(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback);

    abstract public void loadMore(final Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback);

    /**
     * Only authors with no cached user are queried, all in one request. A success triggers
     * notifyModelUpdate, and any exception while scanning is swallowed so the caller's flow
     * continues.
     */
    protected void checkUsers(final Context context, List<GroupTopicBean> topics) {
        if (topics != null) {
            try {
                List<Long> unexist = new ArrayList<Long>();
                for(GroupTopicBean t : topics) {
                    if (UserManager.getInstance().getCachedUser(t.getUserId()) == null) {
                        unexist.add(t.getUserId());
                    }
                }
                if (unexist.size()>0) {
                    UserManager.getInstance().queryUsers(context, unexist, new ActionTask.ResultCallback<UsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                            if (ResponseBean.isSuccess(result)) {
                                notifyModelUpdate();
                            }
                        }
                    });
                }
            }
            catch(Exception ex) {}
        }
    }

}
