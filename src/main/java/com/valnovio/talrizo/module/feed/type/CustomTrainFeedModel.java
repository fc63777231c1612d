/*
 * Feed list model for the custom-train feed. It holds no state of its own: each call goes straight
 * to the shared FeedManager singleton, and refresh and load-more results come back only through
 * the caller's callback.
 */
package com.valnovio.talrizo.module.feed.type;

import android.content.Context;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

public class CustomTrainFeedModel extends  FeedListModel {
    @Override
    public List<FeedBean> getFeeds() {
        return FeedManager.getInstance().getCustomTrainFeeds();
    }

    @Override
    public void refreshFeeds(Context context, int limit, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback) {
        FeedManager.getInstance().refreshCustomTrainFeeds(context, limit, responseBeanResultCallback);
    }

    @Override
    public void loadMoreFeeds(Context context, int limit, long lastId, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback) {
        // lastId is the paging cursor; it is passed on unchanged together with the page size the
        // caller chose.
        FeedManager.getInstance().loadMoreCustomTrainFeeds(context, limit, lastId, responseBeanResultCallback);
    }

    @Override
    public String getTitle() {
        return "自由训练";
    }
}
