/*
 * Builds a POST request to the SNS /praiseFeedComment endpoint that identifies the praised comment
 * by its feed, its own id and the id of the user who wrote it.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class PraiseFeedCommentRequest extends BaseSnsPostRequest {

    long feedId;
    long id;
    long commentUserId;

    public PraiseFeedCommentRequest(Context activity, long feedId, long id, long commentUserId) {
	super(activity);
	this.feedId = feedId;
	this.id = id;
	this.commentUserId = commentUserId;
    }

    @Override
    public String getSubUrl() {
	return "/praiseFeedComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
	// Each of the three longs is sent as a decimal string through its own addToParames call, e.g.
	// feedId 7 becomes "7".
	addToParames(params, "feed_id", "" + this.feedId);
	addToParames(params, "id", "" + this.id);
	addToParames(params, "comment_user_id", "" + this.commentUserId);
    }
}
