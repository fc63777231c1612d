/*
 * Posts a feedback text to "/feedback", which can be tied to a topic, a feed item, both or
 * neither.
 */
package com.talrizo.core.protocol.user.feedback;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class FeedbackRequest extends BaseUserPostRequest {

	private String content;
	/**
	 * These are boxed so that null can mean the feedback is not tied to that item.
	 */
	private Long topicId, feedId;
	
	public FeedbackRequest(Context context, String content, Long topicId, Long feedId) {
		super(context);
		this.content = content;
		this.topicId = topicId;
		this.feedId = feedId;
	}

	@Override
	public String getSubUrl() {
		return "/feedback";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The content entry is always added, even when it is null. topicId 12 with a null feedId
		// sends content and topic_id=12 but no feed_id.
		params.add(new EntryBean<String, String>("content", content));
		if(topicId != null){
			params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		}
		if(feedId != null){
			params.add(new EntryBean<String, String>("feed_id", "" + feedId));
		}
	}

}
