/*
 * Requests the next page of a group's member list from /loadMoreGroupUsers. group_id, last_id and
 * page_size are all sent on every call with no checks, so the caller must supply the last_id value
 * to page from.
 */
package com.talrizo.core.action.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreGroupUsers extends SnsBaseAction {
	private long groupId;
	private long lastId;
	private int pageSize;
	
	public LoadMoreGroupUsers(Context context, long groupId, long lastId, int pageSize) {
		super(context);
		this.groupId = groupId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("group_id", ""+groupId));
		params.add(new EntryBean<String, String>("last_id", ""+lastId));
		params.add(new EntryBean<String, String>("page_size", ""+pageSize));
	}

	
	@Override
	public String getSubUrl() {
		return "/loadMoreGroupUsers";
	}

	
}
