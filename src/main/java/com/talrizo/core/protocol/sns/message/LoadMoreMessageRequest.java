/*
 * Builds a GET request to /loadMoreMessages for one user, sending user_id, a last_id cursor and
 * page_size. The caller supplies lastId, so paging state lives outside this object.
 */
package com.talrizo.core.protocol.sns.message;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreMessageRequest extends BaseSnsGetRequest {

	private long userId;
	private long lastId;
	private int pageSize;

	public LoadMoreMessageRequest(Context context, long userId, long lastId, int pageSize) {
		super(context);
		this.userId = userId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	public String getSubUrl() {
		return "/loadMoreMessages";
	}

	/**
	 * All three values are always sent, as decimal strings.
	 */
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
