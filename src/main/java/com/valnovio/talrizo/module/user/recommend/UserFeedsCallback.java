/*
 * Runs after the feeds query: on success it queues the merge of the page, then queues the profile
 * and stat fetch and reports the load-more result. The fields carry the page's ids and users as
 * raw lists for the runnables.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class UserFeedsCallback implements ActionTask.ResultCallback<FeedsResponseBean> {
    final List userIds;
    final List recommendUsers;
    final boolean hasUsers;
    final RecommendUsersCallback parent;

    UserFeedsCallback(RecommendUsersCallback parent, List userIds, List recommendUsers, boolean hasUsers) {
        this.parent = parent;
        this.userIds = userIds;
        this.recommendUsers = recommendUsers;
        this.hasUsers = hasUsers;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            // A failed feed query drops the page, and its users are not added to the sections.
            MainThreadUtil.runOnUiThread(new ApplyResultRunnable(this));
        }
        // Runs even when the feed query failed; it fetches for the activity's accumulated userIds.
        MainThreadUtil.runOnUiThread(new FetchUsersRunnable(this));
        if (this.parent.callback != null) {
            // Success here is the feed query's, and hasUsers comes from the page; for example, a
            // failed feed query reports (false, true).
            this.parent.callback.setLoadMoreFinished(ResponseBean.isSuccess(responseBean), this.hasUsers);
        }
    }


}
