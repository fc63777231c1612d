/*
 * Sends a user id and page size to /refreshFans; unlike the load-more fans request it carries no
 * last id.
 */
package com.talrizo.core.action.social.fans;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * 查询最近粉丝
 * 
 */
public class RefreshFans extends SnsBaseAction {

	private long userId;

	private int pageSize;

	public RefreshFans(Context context, long userId, int pageSize) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshFans";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Keys are user_id and page_size, added directly to the set; a pageSize of 20 is sent as
		// "20".
		paramList.add(new EntryBean<String, String>("user_id", "" + userId));
		paramList.add(new EntryBean<String, String>("page_size", "" + pageSize));
	}

}
