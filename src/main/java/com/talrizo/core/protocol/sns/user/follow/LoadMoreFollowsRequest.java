/*
 * Builds a GET request for the next page of a user's follows at "/loadMoreFollows". The last id
 * already shown serves as the paging cursor.
 */
package com.talrizo.core.protocol.sns.user.follow;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreFollowsRequest extends BaseSnsGetRequest {

	private long userId;
	private long lastId;
	private int pageSize;

	public LoadMoreFollowsRequest(Context context, long userId, long lastId, int pageSize) {
		super(context);
		this.userId = userId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreFollows";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
