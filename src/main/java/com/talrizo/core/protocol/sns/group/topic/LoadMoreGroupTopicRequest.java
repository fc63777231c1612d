/*
 * Fetches a further batch of a group's topics from "/loadMoreGroupTopic", paging with a last_id
 * value and a page size instead of a page index.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreGroupTopicRequest extends BaseSnsGetRequest {

	private long groupId;
	/**
	 * All three values are primitives and are always sent, so a lastId of 0 still goes out as
	 * last_id="0".
	 */
	private long lastId;
	private int pageSize;

	public LoadMoreGroupTopicRequest(Context context, long groupId, long lastId, int pageSize) {
		super(context);
		this.groupId = groupId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreGroupTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("group_id", "" + this.groupId));
		params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
		params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
