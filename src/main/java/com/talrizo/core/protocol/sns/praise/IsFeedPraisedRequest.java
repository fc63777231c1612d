/*
 * Builds a POST request to /isFeedPraised that asks whether a feed is already praised, sending
 * just the feed id.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 当前登录的用户是否对某个feed进行了点赞
 */

public class IsFeedPraisedRequest extends BaseSnsPostRequest {

    private long feedId;

    public IsFeedPraisedRequest(Context context, long feedId) {
        super(context);
        this.feedId = feedId;
    }

    @Override
    public String getSubUrl() {
        return "/isFeedPraised";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The long id goes out as decimal text under feed_id, the same key the praise and
        // cancel-praise feed requests use.
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
    }
}
