/*
 * Applies a successful feed refresh on the UI thread: it records the query as the feed cursor, so
 * later load-more pages continue this query rather than whatever is typed, and then replaces the
 * adapter's feeds.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.response.FeedsResponseBean;

class FeedRefreshRunnable implements Runnable {
    final FeedRefreshCallback callback;
    final FeedsResponseBean resp ;

    FeedRefreshRunnable(FeedRefreshCallback callback, FeedsResponseBean resp) {
        this.callback = callback;
        this.resp = resp;
    }

    @Override
    public void run() {
        callback.activity.feedCursor = callback.query;
        callback.activity.feedAdapter.setFeeds(resp.getFeeds());
        callback.activity.feedAdapter.notifyDataSetChanged();
    }
}
