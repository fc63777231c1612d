/*
 * Builds a POST request to /praiseFeed that praises a feed, reading the feed id and the feed's
 * user id from a FeedBean once in the constructor.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class PraiseFeedRequest extends BaseSnsPostRequest {

    private long feedId;

    private long authorId;

    public PraiseFeedRequest(Context context, FeedBean feed) {
        super(context);
        this.feedId = feed.getId();
        this.authorId = feed.getUserId();
    }

    @Override
    public String getSubUrl() {
        return "/praiseFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        // The feed's owner id, taken from getUserId, is sent under the key author_id.
        params.add(new EntryBean<String, String>("author_id","" + authorId));
    }
}
