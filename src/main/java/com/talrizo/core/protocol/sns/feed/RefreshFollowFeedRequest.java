/*
 * Builds the GET request to /refreshFollowFeed, which reloads the follow feed and sends only the
 * page size.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshFollowFeedRequest extends BaseSnsGetRequest {

    private int pageSize;

    public RefreshFollowFeedRequest(Context context, int pageSize) {
        super(context);
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshFollowFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // No last_id is sent, which sets this request apart from the load-more one. pageSize
        // always goes out, even when it is 0.
        addToParames(bindData, "page_size", "" + this.pageSize);
    }

}
