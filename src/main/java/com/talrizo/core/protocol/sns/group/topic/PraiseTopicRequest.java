/*
 * Builds a request to the "/praiseTopic" sub-URL on top of BaseSnsPostRequest, sending the topic
 * id and the author id.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class PraiseTopicRequest extends BaseSnsPostRequest {

	private long topicId;
	private long authorId;

	public PraiseTopicRequest(Context context, long topicId,long authorId) {
		super(context);
		this.topicId = topicId;
	    this.authorId = authorId;
	}

	@Override
	public String getSubUrl() {
		return "/praiseTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
	    // The author id is sent even when it is 0, unlike the comment request, which drops author
	    // ids that are not positive.
	    params.add(new EntryBean<String, String>("author_id", "" + authorId));
	}
}
