/*
 * Sends a single user id to /cancelFollow through SnsPlainAction.
 */
package com.talrizo.core.action.social.follow;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * 取消关注
 * 
 */
public class CancelFollow extends SnsPlainAction {

	private long userId;
	
	public CancelFollow(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/cancelFollow";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// The long id is written under the user_id key; userId 1234 goes out as "1234".
		paramList.add(new EntryBean<String, String>("user_id", "" + userId));
	}
}
