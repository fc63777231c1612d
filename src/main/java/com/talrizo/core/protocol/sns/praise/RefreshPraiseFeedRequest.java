/*
 * Builds a GET request to /refreshPraiseFeed that reloads a feed's praise list, with a page size
 * chosen by the caller.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 * 根据feed的id、点赞页面的大小刷新对此feed的点赞列表
 */

public class RefreshPraiseFeedRequest extends BaseSnsGetRequest {

    private long feedId;
    private int pageSize;

    public RefreshPraiseFeedRequest(Context context, long feedId, int pageSize) {
        super(context);
        this.feedId = feedId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshPraiseFeed";
    }

    /**
     * Unlike the load-more request, this one has no last_id, so only the feed id and page size are
     * sent, e.g. feed_id=7, page_size=20.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        params.add(new EntryBean<String, String>("page_size","" + pageSize));
    }
}
