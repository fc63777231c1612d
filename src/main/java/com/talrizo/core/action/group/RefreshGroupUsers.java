/*
 * Requests the first page of a group's member list from /refreshGroupUsers, sending group_id and
 * page_size unconditionally. Unlike the load-more request it has no last_id, so it carries no
 * position within the list.
 */
package com.talrizo.core.action.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshGroupUsers extends SnsBaseAction {
	private long groupId;
	private int pageSize;
	
	public RefreshGroupUsers(Context context, long groupId, int pageSize) {
		super(context);
		this.groupId = groupId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("group_id", ""+groupId));
		params.add(new EntryBean<String, String>("page_size", ""+pageSize));
	}

	
	@Override
	public String getSubUrl() {
		return "/refreshGroupUsers";
	}

	
}
