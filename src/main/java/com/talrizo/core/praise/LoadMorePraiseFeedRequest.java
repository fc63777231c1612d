/*
 * Sends a feed id, a last id and a page size to "/loadMorePraiseFeed". All three are fixed at
 * construction and always sent. RefreshPraiseFeedRequest sends the same feed id and page size
 * without last_id.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMorePraiseFeedRequest extends SnsBaseAction {
    private long feedId;
    private long lastId;
    /**
     * Passed through without bounds checks, so 0 or a negative size reaches the parameters
     * unchanged.
     */
    private int pageSize;

    public LoadMorePraiseFeedRequest(Context context, long feedId, long lastId, int pageSize) {
        super(context);

        this.feedId = feedId;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // All three values go in as decimal text: feed 100, last id 57 and page size 20 give
        // "100", "57" and "20".
        paramsBuffer.add(new EntryBean<String, String>("feed_id", ""+this.feedId));
        paramsBuffer.add(new EntryBean<String, String>("last_id", ""+this.lastId));
        paramsBuffer.add(new EntryBean<String, String>("page_size", ""+this.pageSize));

    }

    @Override
    public String getSubUrl() {
        return "/loadMorePraiseFeed";
    }
}
