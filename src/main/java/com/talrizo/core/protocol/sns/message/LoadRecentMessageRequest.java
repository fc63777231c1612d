/*
 * Builds a GET request to /loadRecentMessages for one user, sending user_id and a last_id value
 * but no page size, so the request itself names no limit on how many come back.
 */
package com.talrizo.core.protocol.sns.message;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadRecentMessageRequest extends BaseSnsGetRequest {

	private long userId;
	private long lastId;

	public LoadRecentMessageRequest(Context context, long userId, long lastId) {
		super(context);
		this.userId = userId;
		this.lastId = lastId;
	}

	public String getSubUrl() {
		return "/loadRecentMessages";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {

		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));
	}
}
