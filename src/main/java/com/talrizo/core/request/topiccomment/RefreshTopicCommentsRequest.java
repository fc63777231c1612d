/*
 * Fetches the first page of a topic's comments from /refreshGroupTopicComments. It sends the topic
 * id and page size, with no cursor.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshTopicCommentsRequest extends SnsBaseAction {

	private long topicId;
	private int pageSize;

	public RefreshTopicCommentsRequest(Context context, long topicId, int pageSize) {
		super(context);
		this.topicId = topicId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// This is the cursor-free counterpart of LoadMoreTopicCommentsRequest. For example,
		// topicId 10 and pageSize 20 send topic_id=10 and page_size=20.
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

	@Override
	public String getSubUrl() {
		return "/refreshGroupTopicComments";
	}

}
