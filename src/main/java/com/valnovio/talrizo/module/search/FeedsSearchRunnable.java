/*
 * Finishes the feed half of a search on the UI thread. It records whether any feeds came back and
 * decrements the shared counter. On the last of the two results it hides the loading indicator
 * and, if the search is still current and the box still holds its query, reports both flags to the
 * activity.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;

class FeedsSearchRunnable implements Runnable {
    final FeedsSearchCallback callback;
    final FeedsResponseBean resp;

    FeedsSearchRunnable(FeedsSearchCallback callback, FeedsResponseBean resp) {
        this.callback = callback;
        this.resp = resp;
    }

    @Override
    public void run() {
        callback.feedsFlag.setValue(ResponseBean.isSuccess(resp) && resp.getFeeds() != null && resp.getFeeds().size() > 0);
        callback.counts.setValue(callback.counts.getValue() - 1);
        // Zero means the user half already ran and set usersFlag; for example, the users take the
        // counter from 2 to 1 and this step takes it to 0.
        if (callback.counts.getValue() == 0) {
            callback.searchRunnable.activity.dismissLoading();
            if (callback.searchRunnable.activity.currentSearch == callback.currentSearch 
                    && callback.searchRunnable.query.equals(callback.searchRunnable.activity.getSearchText())
                    ) {
                callback.searchRunnable.activity.handleSearchFinish(callback.searchRunnable.query, callback.usersFlag.getValue(), callback.feedsFlag.getValue());
            }
        }
        callback.searchRunnable.activity.loadMoreHelper.setHasMore(ResponseBean.isSuccess(resp) && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), 20));
    }
}
