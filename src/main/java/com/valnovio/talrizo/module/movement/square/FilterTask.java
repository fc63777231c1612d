/*
 * Runs on a background queue, filters the cached official feeds through a FeedMatcher and hands
 * the matches to the query's callback as a page response with status "1", unless a newer query has
 * started since.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class FilterTask implements Runnable {

    final QueryTask queryTask;

    FilterTask(QueryTask queryTask) {
        this.queryTask = queryTask;
    }

    @Override
    public void run() {
        List<FeedBean> originList = FeedManager.getInstance().getOfficalStFeeds();
        List<FeedBean> filterList = new ArrayList<FeedBean>();

        // A null or empty cache still produces a response, carrying an empty list.
        if (originList != null && originList.size() > 0) {
            List<FeedBean> match = CommonUtils.findMatchs(originList, new FeedMatcher(this));
            filterList.addAll(match);
        }

        // A stale session id means the filters changed meanwhile, so this result is dropped and
        // the callback is never called.
        if (queryTask.activity.checkSession(queryTask.sessionId) ) {
            if(queryTask.callback != null) {
                FeedPageResponseBean pageResponse = new FeedPageResponseBean();
                pageResponse.setStatus("1");
                pageResponse.setData(filterList);
                queryTask.callback.actionFinished(null, new CachedAction(), pageResponse);
            }
        }
    }
}
