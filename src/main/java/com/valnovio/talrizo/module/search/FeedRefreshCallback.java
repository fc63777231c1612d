/*
 * Handles the result of a feed refresh for one query. When the response succeeds with a feed list,
 * it stores the list in the activity's feed cache under the lowercased query and posts a
 * FeedRefreshRunnable to the UI thread to show it. The wrapped callback, if any, is then called on
 * every result, success or not, so the search's completion counting still advances.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class FeedRefreshCallback implements ActionTask.ResultCallback<FeedsResponseBean> {
    final ActionTask.ResultCallback callback;
    final UserAndFeedSearchActivity activity;
    final String query;

    FeedRefreshCallback(UserAndFeedSearchActivity activity, String query, ActionTask.ResultCallback callback) {
        this.activity = activity;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean resp) {
        if (ResponseBean.isSuccess(resp) && resp.getFeeds() != null) {
            activity.feedCache.put(query.toLowerCase(), resp.getFeeds());
            MainThreadUtil.runOnUiThread(new FeedRefreshRunnable(this, resp));
        }
        if (callback!= null){
            callback.actionFinished(request, response, resp);
        }
    }

}
