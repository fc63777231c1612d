/*
 * Requests one indexed page of a topic's comments from /loadTopicCommentPage. The topic id and the
 * hot value are both optional.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadTopicCommentPageRequest extends SnsPlainAction {

	/**
	 * Boxed Long, so null can leave topic_id out entirely.
	 */
	private Long topicId;
	private int pageIndex;
	private int pageSize;
	/**
	 * Passed through as given. It is only checked for null, not for content.
	 */
	String hot;
	public LoadTopicCommentPageRequest(Context context, Long topicId,
			int pageIndex, int pageSize, String hot) {
		super(context);
		this.topicId = topicId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.hot = hot;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// When topicId is null no topic_id is sent, but paging is still sent.
		if (topicId != null)
			params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		// For pageIndex 2 and pageSize 20 this sends page_index=2 and page_size=20 whatever the
		// other fields hold.
		params.add(new EntryBean<String, String>("page_index", "" + pageIndex));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
		if (hot != null) {
			params.add(new EntryBean<String, String>("hot", hot));
		}

	}

	@Override
	public String getSubUrl() {
		return "/loadTopicCommentPage";
	}

}
