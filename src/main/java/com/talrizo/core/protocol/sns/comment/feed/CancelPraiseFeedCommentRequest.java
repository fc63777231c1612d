/*
 * Builds a POST request to the SNS /cancelPraiseFeedComment endpoint, which names the comment
 * whose praise is withdrawn through a single id parameter.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CancelPraiseFeedCommentRequest extends BaseSnsPostRequest {
	private long id;

	public CancelPraiseFeedCommentRequest(Context activity, long id) {
		super(activity);
		this.id = id;
	}

	@Override
	public String getSubUrl() {
		return "/cancelPraiseFeedComment";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The long id is sent as its decimal string, e.g. 9001 becomes "9001".
		this.addToParames(params, "id", "" + this.id);
	}
}
