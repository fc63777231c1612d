/*
 * Builds a GET request to the SNS /loadMoreFeedComments endpoint that fetches the next batch of a
 * feed's comments after a given comment id.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreFeedCommentsRequest extends BaseSnsGetRequest {
	private long feedId;
	private long lastId;
	/**
	 * Batch size, sent under the key page_size and not under "count".
	 */
	private int count;

	public LoadMoreFeedCommentsRequest(Context activity, long feedId, long lastId, int count) {
		super(activity);
		this.feedId = feedId;
		this.lastId = lastId;
		this.count = count;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreFeedComments";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// For example, feedId 7, lastId 120 and count 10 give feed_id "7", page_size "10" and
		// last_id "120".
		params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
		params.add(new EntryBean<String, String>("page_size", "" + this.count));
		params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
	}
}
