/*
 * Fetches praise records from "/refreshPraiseTopic" for an optional topic and an optional user. It
 * uses the same filters as the load-more praise request but sends no last_id.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshPraiseTopicRequest  extends BaseSnsGetRequest {
	
	private Long topicId;
	private Long userId;
	private int pageSize;

	public RefreshPraiseTopicRequest(Context context, Long topicId, Long userId, int pageSize) {
		super(context);
		this.topicId = topicId;
		this.userId = userId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshPraiseTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null topicId or null userId drops that pair. page_size is always added, so with both
		// ids null it is the only parameter.
		if (topicId != null) {
			params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		}
		if (userId != null) {
			params.add(new EntryBean<String, String>("user_id", "" + userId));
		}
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
