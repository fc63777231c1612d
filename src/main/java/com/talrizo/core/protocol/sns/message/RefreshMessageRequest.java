/*
 * Builds a GET request to /refreshMessages that asks for a first page of a user's messages by
 * user_id and page_size, with no last_id cursor.
 */
package com.talrizo.core.protocol.sns.message;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshMessageRequest extends BaseSnsGetRequest {

	private long userId;
	private int pageSize;

	public RefreshMessageRequest(Context context, long userId, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
	}

	public String getSubUrl() {
		return "/refreshMessages";
	}

	/**
	 * Both values are sent every time, as decimal text.
	 */
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
