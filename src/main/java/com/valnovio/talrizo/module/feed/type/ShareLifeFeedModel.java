/*
 * Feed list model for the share-life feed. Like the custom-train model, it keeps no state and
 * sends each read, refresh and load-more call to the matching FeedManager singleton method,
 * passing the caller's limit, cursor and callback through.
 */
package com.valnovio.talrizo.module.feed.type;

import android.content.Context;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

public class ShareLifeFeedModel extends  FeedListModel {
    @Override
    public List<FeedBean> getFeeds() {
        return FeedManager.getInstance().getShareLifeFeeds();
    }

    @Override
    public void refreshFeeds(Context context, int limit, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback) {
        FeedManager.getInstance().refreshShareLifeFeeds(context, limit, responseBeanResultCallback);
    }

    @Override
    public void loadMoreFeeds(Context context, int limit, long lastId, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback) {
        // lastId is passed through as the paging cursor; results reach the caller only through the
        // callback.
        FeedManager.getInstance().loadMoreShareLifeFeeds(context, limit, lastId, responseBeanResultCallback);
    }

    @Override
    public String getTitle() {
        return "分享生活";
    }
}
