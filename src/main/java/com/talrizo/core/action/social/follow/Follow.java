/*
 * Sends one or more user ids to /follow, repeating the user_id key once per id; the ids arrive as
 * a List or as varargs.
 */
package com.talrizo.core.action.social.follow;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.List;
import java.util.Set;

/**
 * 关注用户
 * 
 */
public class Follow extends SnsPlainAction {

	private Long[] userIds;

	public Follow(Context context, List<Long> userIds) {
		super(context);
		// Copied into an array so both constructors share one field; a null list throws
		// NullPointerException here.
		this.userIds = userIds.toArray(new Long[0]);
	}
	
	public Follow(Context context, Long ... userIds) {
		super(context);
		this.userIds = userIds;
	}

	@Override
	public String getSubUrl() {
		return "/follow";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		if (userIds != null) {
			for (long userId : userIds) {
				paramList.add(new EntryBean<String, String>("user_id", "" + userId));
			}
		}
	}
}
