/*
 * Builds the GET request to /loadMoreFollowFeed, which pages the follow feed by a last id and a
 * page size.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreFollowFeedRequest extends BaseSnsGetRequest {

    private long lastId;
    private int pageSize;

    public LoadMoreFollowFeedRequest(Context context, long lastId, int pageSize) {
        super(context);
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreFollowFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // Both values are always sent as decimal text, for example lastId 1200 and pageSize 20
        // give last_id "1200" and page_size "20".
        addToParames(bindData, "last_id", "" + this.lastId);
        addToParames(bindData, "page_size", "" + this.pageSize);
    }

}
