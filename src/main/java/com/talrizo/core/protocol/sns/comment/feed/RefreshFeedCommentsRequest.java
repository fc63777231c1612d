/*
 * Builds a GET request to the SNS /refreshFeedComments endpoint for a batch of a feed's comments;
 * unlike the load-more request, it sends no last_id.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshFeedCommentsRequest extends BaseSnsGetRequest {
	private long feedId;
	private int count;

	public RefreshFeedCommentsRequest(Context activity, long feedId, int count) {
		super(activity);
		this.feedId = feedId;
		this.count = count;
	}

	@Override
	public String getSubUrl() {
		return "/refreshFeedComments";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
		// count goes under the key page_size, so a count of 20 is sent as page_size="20".
		params.add(new EntryBean<String, String>("page_size", "" + this.count));
	}
}
