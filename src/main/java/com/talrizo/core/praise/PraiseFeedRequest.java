/*
 * Sends a feed's id and its author's id to "/praiseFeed". Both are copied from the FeedBean in the
 * constructor.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;

import java.util.Set;

public class PraiseFeedRequest extends SnsPlainAction {
    private long feedId;
    private long authorId;

    public PraiseFeedRequest(Context context, FeedBean feed) {
        super(context);

        // The feed must be non-null here; because the values are copied, later edits to the feed
        // are not sent.
        this.feedId = feed.getId();
        this.authorId = feed.getUserId();
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        paramsBuffer.add(new EntryBean<String, String>("feed_id", ""+this.feedId));
        // The author id comes from the feed's user id and is sent under the key "author_id".
        paramsBuffer.add(new EntryBean<String, String>("author_id", ""+this.authorId));

    }

    @Override
    public String getSubUrl() {
        return "/praiseFeed";
    }
}
