/*
 * Appends a loaded page of feeds to the new-feeds adapter at the offset that the load-more request
 * used, then refreshes the list; LoadMoreResponseCallback posts it to the UI thread.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.bean.response.FeedPageResponseBean;

class AppendFeedsTask implements Runnable {
    final LoadMoreResponseCallback responseCallback;
    final FeedPageResponseBean bean;

    AppendFeedsTask(LoadMoreResponseCallback responseCallback, FeedPageResponseBean bean) {
        this.responseCallback = responseCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        responseCallback.loadMoreHandler.activity.adapter.addStFeed(responseCallback.offset, bean.getData());
        responseCallback.loadMoreHandler.activity.adapter.notifyDataSetChanged();
    }
}
