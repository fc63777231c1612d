/*
 * Builds a GET request for the first page of a user's follows at "/refreshFollows". It sends no
 * last_id, so there is no cursor.
 */
package com.talrizo.core.protocol.sns.user.follow;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshFollowsRequest extends BaseSnsGetRequest {

	private long userId;
	private int pageSize;

	public RefreshFollowsRequest(Context context, long userId, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshFollows";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
