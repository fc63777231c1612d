/*
 * Builds a GET request for the first page of a user's fans at "/refreshFans". Unlike the load-more
 * request it sends no last_id, so there is no cursor.
 */
package com.talrizo.core.protocol.sns.user.fans;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshFansRequest extends BaseSnsGetRequest {

	private long userId;
	private int pageSize;
	
	public RefreshFansRequest(Context context, long userId, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshFans";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("user_id", "" + userId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
