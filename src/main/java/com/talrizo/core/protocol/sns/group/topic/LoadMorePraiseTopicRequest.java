/*
 * Loads more praise records from "/loadMorePraiseTopic", filtered by topic, by user, or both, and
 * continued from a last_id value.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 * 点赞人员的 更多列表
 */
public class LoadMorePraiseTopicRequest extends BaseSnsGetRequest {

	/**
	 * Either filter may be null and is then left out; with both null, only last_id and page_size
	 * are sent.
	 */
	private Long topicId;
	private Long userId;
	private long lastId;
	private int pageSize;

	/**
	 * @param lastId
	 *            上一页最后点赞记录的ID
	 */
	public LoadMorePraiseTopicRequest(Context context, Long topicId, Long userId, long lastId, int pageSize) {
		super(context);
		this.topicId = topicId;
		this.userId = userId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMorePraiseTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if (topicId != null) {
			params.add(new EntryBean<String, String>("topic_id", "" + this.topicId));
		}
		if (userId != null) {
			params.add(new EntryBean<String, String>("user_id", "" + this.userId));
		}
		// For a lastId of 120 and a pageSize of 10, the pairs are last_id="120" and
		// page_size="10".
		params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
		params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
