/*
 * Handles one page of recommended users. On a successful, non-empty page it collects their ids and
 * chains to the feeds query, leaving the load-more finish to UserFeedsCallback. On failure or an
 * empty page it finishes the load-more step at once. Loading is dismissed first either way.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.bean.response.RecommandNearbyUserListResponseBean;
import com.talrizo.core.bean.response.RecommendUserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.LoadMoreUtil;

import java.util.ArrayList;
import java.util.List;

class RecommendUsersCallback implements ActionTask.ResultCallback<RecommandNearbyUserListResponseBean> {
    final RecommendUsersActivity activity;
    /**
     * Null for the first load from init; paging steps pass the helper's callback.
     */
    final LoadMoreUtil.LoadMoreCallback callback;

    RecommendUsersCallback(RecommendUsersActivity activity, LoadMoreUtil.LoadMoreCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, RecommandNearbyUserListResponseBean responseBean) {
        this.activity.dismissLoading();
        boolean success = ResponseBean.isSuccess(responseBean);
        // hasMore is true only for a successful, non-empty page. For example, success with 0 users
        // reports (true, false), which ends paging.
        boolean hasMore = success && responseBean.getRecommendUsers() != null && responseBean.getRecommendUsers().size() > 0;
        // This branch runs exactly when hasMore is true, so UserFeedsCallback always receives
        // true.
        if (ResponseBean.isSuccess(responseBean) && responseBean.getRecommendUsers() != null && responseBean.getRecommendUsers().size() > 0) {
            List<Long> userIdList = new ArrayList<>();
            List<RecommendUserBean> users = responseBean.getRecommendUsers();
            for (RecommendUserBean user : users) {
                // Ids keep the server's order; the same list drives the feed query and the later
                // merge.
                userIdList.add(user.getUserId());
            }
            this.activity.queryUserFeeds(userIdList, new UserFeedsCallback(this, userIdList, users, hasMore));
            return;
        }
        if (this.callback != null) {
            this.callback.setLoadMoreFinished(success, hasMore);
        }
    }

}
