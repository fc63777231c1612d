/*
 * Sends a feed id and a page size to "/refreshPraiseFeed", both fixed at construction. It is the
 * same request as LoadMorePraiseFeedRequest without a last_id.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshPraiseFeedRequest extends SnsBaseAction {
    private long feedId;
    /**
     * Not range-checked; whatever the caller passes is sent.
     */
    private int pageSize;

    public RefreshPraiseFeedRequest(Context context, long feedId, int pageSize) {
        super(context);

        this.feedId = feedId;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // Both values are written as decimal text, so feed 100 with page size 20 gives "100" and
        // "20".
        paramsBuffer.add(new EntryBean<String, String>("feed_id", ""+this.feedId));
        paramsBuffer.add(new EntryBean<String, String>("page_size", ""+this.pageSize));

    }

    @Override
    public String getSubUrl() {
        return "/refreshPraiseFeed";
    }
}
