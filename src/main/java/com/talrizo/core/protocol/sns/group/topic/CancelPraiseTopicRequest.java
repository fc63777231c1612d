/*
 * Builds a request to the "/cancelPraiseTopic" sub-URL on top of BaseSnsPostRequest, sending only
 * the topic id given at construction.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CancelPraiseTopicRequest extends BaseSnsPostRequest {

	private long topicId;

	public CancelPraiseTopicRequest(Context context, long topicId) {
		super(context);
		this.topicId = topicId;
	}

	@Override
	public String getSubUrl() {
		return "/cancelPraiseTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The id is a primitive, so topic_id is always present, even when its value is 0.
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
	}
}
