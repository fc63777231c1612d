/*
 * Asks the "/delFeed" endpoint to delete a feed, sending the feed's id and its owner's id. Both
 * ids are copied from the FeedBean in the constructor.
 */
package com.talrizo.core.feed.remove;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;

import java.util.Set;

/**
 * 删除分享
 */
public class DeleteFeedRequest extends SnsPlainAction {

    private long userId;
    private long feedId;

    public DeleteFeedRequest(Context context, FeedBean feed) {
        super(context);

        // The feed must be non-null here, and because both values are copied now, later changes to
        // the feed are not sent.
        feedId = feed.getId();
        userId = feed.getUserId();

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // Both ids go in as decimal text.
        paramsBuffer.add(new EntryBean<String, String>("feed_id", "" + feedId));
        paramsBuffer.add(new EntryBean<String, String>("user_Id", "" + userId));

    }

    @Override
    public String getSubUrl() {
        return "/delFeed";
    }
}
