/*
 * Receives the follow-stat result for the ids FetchUsersRunnable requested, and on success redraws
 * the adapter so each row's follow button re-reads the cached stat. A failure leaves rows as they
 * are, with the button hidden where no stat is cached.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class UserStatsFetchCallback implements ActionTask.ResultCallback<UserStatsResponseBean> {
    final FetchUsersRunnable fetchRunnable;
    UserStatsFetchCallback(FetchUsersRunnable fetchRunnable) {
        this.fetchRunnable = fetchRunnable;
    }

    @Override
    public void actionFinished(final ActionRequest actionRequest, ActionResponse actionResponse, final UserStatsResponseBean userStatsResponseBean) {
        if (ResponseBean.isSuccess(userStatsResponseBean)) {
            this.fetchRunnable.feedsCallback.parent.activity.adapter.refreshAdapter();
        }
    }
}
