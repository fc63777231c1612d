/*
 * Builds a GET request to /loadMorePraiseFeed that fetches the next page of praises on a feed. The
 * page starts after a given praise record id and uses a caller-chosen page size.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 * 根据feed的id、最后一条点赞的记录的id，点赞页面的大小加载对此feed的点赞信息
 */

public class LoadMorePraiseFeedRequest extends BaseSnsGetRequest {

    private long feedId;
    private long lastId;
    private int pageSize;

    public LoadMorePraiseFeedRequest(Context context, long feedId, long lastId, int pageSize) {
        super(context);
        this.feedId = feedId;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/loadMorePraiseFeed";
    }

    /**
     * All three values go out as decimal text: feedId 7, lastId 120 and pageSize 20 give
     * feed_id=7, last_id=120, page_size=20.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        params.add(new EntryBean<String, String>("last_id","" + lastId));
        params.add(new EntryBean<String, String>("page_size","" + pageSize));
    }
}
