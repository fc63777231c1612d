/*
 * Sends the stored group id as "group_id" to "/leaveGroup". It has the same shape as JoinGroup and
 * differs from it only in the path.
 */
package com.talrizo.core.network.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LeaveGroup extends SnsPlainAction {

	private long groupId;

	public LeaveGroup(Context context, long groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The id is always sent, since a primitive long has no null case; 0 goes out as "0".
		params.add(new EntryBean<String, String>("group_id", "" + this.groupId));
	}

	@Override
	public String getSubUrl() {
		return "/leaveGroup";
	}
}
