/*
 * Builds a POST request to /cancelPraiseFeed that withdraws a praise from a feed, sending both the
 * feed's numeric id and its UUID taken from a FeedBean.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 根据feed信息取消对feed的点赞
 */

public class CancelPraiseFeedRequest extends BaseSnsPostRequest {

    private long feedId;

    private String feedUUid;

    public CancelPraiseFeedRequest(Context context, FeedBean feed) {
        super(context);
        this.feedId = feed.getId();
        this.feedUUid = feed.getUuid();
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        // The UUID is added exactly as the bean returned it, without the string concatenation used
        // for the numeric id.
        params.add(new EntryBean<String, String>("feed_uuid", feedUUid));
    }
}
