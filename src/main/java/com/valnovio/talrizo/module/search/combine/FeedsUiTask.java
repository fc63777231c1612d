/*
 * Main-thread step that stores one related-feed page in the keyword's entry, then forwards the
 * original request, response and bean to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class FeedsUiTask implements Runnable {
    final FeedsCallback owner;
    final FeedsResponseBean bean;
    final ActionRequest request;
    final ActionResponse response;


    FeedsUiTask(FeedsCallback owner, FeedsResponseBean bean, ActionRequest request, ActionResponse response) {
        this.owner = owner;
        this.bean = bean;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // Only a success touches the cache: page 0 replaces the list, later pages append, and the
        // index records the page just stored. Example: pages 0 then 1 leave both pages in stFeeds
        // and stFeedPageIndex at 1.
        if (ResponseBean.isSuccess(bean)) {
            CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
            cache.stFeedPageIndex = owner.pageIndex;
            if (owner.pageIndex == 0) {
                cache.stFeeds.clear();
            }
            // A successful page 0 without feeds still clears, leaving an empty list.
            if (bean.getFeeds() != null) {
                cache.stFeeds.addAll(bean.getFeeds());
            }
        }

        // The caller is told on failure as well.
        if (owner.callback != null) {
            owner.callback.actionFinished(request, response, bean);
        }
    }
}
