/*
 * Sends a user id, last id and page size to /loadMoreFollows, with the same keys and shape as the
 * load-more fans request.
 */
package com.talrizo.core.action.social.follow;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreFollows extends SnsBaseAction {

	private long userId;
	private long lastId;

	private int pageSize;

	public LoadMoreFollows(Context context, long userId, long lastId, int pageSize) {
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
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Added directly to the set under snake_case keys; userId 10, lastId 250 and pageSize 20
		// become "10", "250" and "20".
		paramList.add(new EntryBean<String, String>("user_id", "" + userId));
		paramList.add(new EntryBean<String, String>("last_id", "" + lastId));
		paramList.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
