/*
 * Posts new topic content to "/publishGroupTopic" for the group given at construction.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class PublishGroupTopicRequest extends BaseSnsPostRequest {

	private long groupId;
	private String content;

	public PublishGroupTopicRequest(Context context, long groupId, String content) {
		super(context);
		this.groupId = groupId;
		this.content = content;
	}

	@Override
	public String getSubUrl() {
		return "/publishGroupTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("group_id", "" + groupId));
		// Null content leaves the content pair out, while group_id is always present.
		if (content != null) {
			params.add(new EntryBean<String, String>("content", content));
		}
	}
}
