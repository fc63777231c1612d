/*
 * Requests a page of topics from "/loadPartakeTopics" for an optional user, always sending the
 * page index and page size.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class LoadPartakeTopicsRequest extends BaseSnsPostRequest {

	private Long userId;
	private int pageIndex;
	private int pageSize;

	public LoadPartakeTopicsRequest(Context context, Long userId, int pageIndex, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadPartakeTopics";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// Both paging pairs go through one addToParames call, passed as alternating key and value
		// arguments.
		this.addToParames(params, "page_index", "" + pageIndex, "page_size", "" + pageSize);
		// A null userId means no user_id pair is added.
		if (userId != null) {
			this.addToParames(params, "user_id", "" + userId);
		}
	}

}
