/*
 * Sends a user id, last id and page size to /loadMoreFans as snake_case string parameters.
 */
package com.talrizo.core.action.social.fans;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * 查询更多粉丝
 * 
 */
public class LoadMoreFans extends SnsBaseAction {

	private long userId, lastId;

	private int pageSize;

	public LoadMoreFans(Context context, long userId, long lastId, int pageSize) {
		super(context);
		this.userId = userId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreFans";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Added straight to the set rather than through ActionRequest.addToParames; userId 10,
		// lastId 250 and pageSize 20 give "10", "250" and "20".
		paramList.add(new EntryBean<String, String>("user_id", "" + userId));
		paramList.add(new EntryBean<String, String>("last_id", "" + lastId));
		paramList.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
