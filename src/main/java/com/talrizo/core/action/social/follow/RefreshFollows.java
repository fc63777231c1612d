/*
 * Sends a user id and page size to /refreshFollows; unlike the load-more follows request it
 * carries no last id.
 */
package com.talrizo.core.action.social.follow;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshFollows extends SnsBaseAction {

	private long userId;

	private int pageSize;

	public RefreshFollows(Context context, long userId, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshFollows";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Keys are user_id and page_size, added straight to the set; pageSize 20 goes out as "20".
		paramList.add(new EntryBean<String, String>("user_id", "" + userId));
		paramList.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
