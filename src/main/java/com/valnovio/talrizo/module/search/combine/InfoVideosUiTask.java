/*
 * Main-thread step that stores one info-video page in the keyword's entry, then forwards the
 * response to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class InfoVideosUiTask implements Runnable {
    final InfoVideosCallback owner;
    final InfosResponseBean bean;
    final ActionRequest request;
    final ActionResponse response;


    InfoVideosUiTask(InfoVideosCallback owner, InfosResponseBean bean, ActionRequest request, ActionResponse response) {
        this.owner = owner;
        this.bean = bean;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // On success, page 0 clears infoVideos before adding and later pages append after it;
        // infoVideoPageIndex becomes the page just stored. Example: page 0 then page 2 leaves the
        // index at 2. A failure leaves the list and index as they were.
        if (ResponseBean.isSuccess(bean)) {
            CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
            cache.infoVideoPageIndex = owner.pageIndex;
            if (owner.pageIndex == 0) {
                cache.infoVideos.clear();
            }
            cache.infoVideos.addAll(bean.getInfos());
        }

        // Forwarded whether or not the page succeeded.
        if (owner.callback != null) {
            owner.callback.actionFinished(request, response, bean);
        }
    }
}
