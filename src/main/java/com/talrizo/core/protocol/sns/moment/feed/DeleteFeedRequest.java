/*
 * Builds a POST request to the SNS /delFeed endpoint for deleting one feed, identified by the id
 * and owner id read once from a FeedBean.
 */
package com.talrizo.core.protocol.sns.moment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class DeleteFeedRequest extends BaseSnsPostRequest {

    private long feedId;

    private long userId;

    /**
     * The ids are copied here, so later edits to the bean leave the request unchanged; a null feed
     * throws NullPointerException.
     */
    public DeleteFeedRequest(Context context, FeedBean feed) {
        super(context);
        this.feedId = feed.getId();
        this.userId = feed.getUserId();
    }

    @Override
    public String getSubUrl() {
        return "/delFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        params.add(new EntryBean<String, String>("user_Id","" + userId));
    }


}
