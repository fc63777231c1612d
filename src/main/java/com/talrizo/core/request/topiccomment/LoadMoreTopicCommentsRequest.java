/*
 * Fetches a further page of comments for a topic from /loadMoreGroupTopicComments, using a lastId
 * cursor and a page size.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreTopicCommentsRequest extends SnsBaseAction {

	/**
	 * All three values are primitives, so every one of them is always sent, with none left out.
	 */
	private long topicId;
	private long lastId;
	private int pageSize;

	public LoadMoreTopicCommentsRequest(Context context, long topicId, long lastId, int pageSize) {
		super(context);
		this.topicId = topicId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// For topicId 10, lastId 300 and pageSize 20 this sends topic_id=10, last_id=300 and
		// page_size=20.
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreGroupTopicComments";
	}

}
