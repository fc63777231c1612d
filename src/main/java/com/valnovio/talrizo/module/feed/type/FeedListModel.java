/*
 * Abstract contract that the feed list screen programs against. Each implementation reads a cached
 * feed list, refreshes it from the first page, and pages on from a given last feed id; every
 * network result is delivered through an ActionTask callback.
 */
package com.valnovio.talrizo.module.feed.type;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.network.action.ActionTask;

import java.util.List;

public abstract class FeedListModel extends ModelNotifier {
    public abstract List<FeedBean> getFeeds();
    public abstract void refreshFeeds(Context context, int limit, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback);
    public abstract void loadMoreFeeds(Context context, int limit, long lastId, ActionTask.ResultCallback<FeedsResponseBean> responseBeanResultCallback);

    /**
     * Subclasses that don't override this get an empty title, which FeedListTypeActivity passes
     * straight to setTitle.
     */
    public String getTitle() {
        return "";
    }
}
