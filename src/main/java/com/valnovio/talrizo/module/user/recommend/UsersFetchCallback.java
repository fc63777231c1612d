/*
 * Receives the profile result for the requested ids and, on success, redraws the adapter so
 * avatars and names re-read the cached profiles. The returned users list is not read here.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

class UsersFetchCallback implements ActionTask.ResultCallback<List<UserBean>> {
    final FetchUsersRunnable fetchRunnable;

    UsersFetchCallback(FetchUsersRunnable fetchRunnable) {
        this.fetchRunnable = fetchRunnable;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, List<UserBean> users) {
        // Success is taken from actionResponse rather than from a response bean, unlike the other
        // callbacks.
        if (actionResponse.isSuccess()) {
            this.fetchRunnable.feedsCallback.parent.activity.adapter.refreshAdapter();
        }
    }
}
