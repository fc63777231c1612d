/*
 * Sends the group id passed to the constructor as "group_id" to "/joinGroup". It extends
 * SnsPlainAction rather than SnsBaseAction.
 */
package com.talrizo.core.network.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class JoinGroup extends SnsPlainAction {

	private long groupId;

	public JoinGroup(Context context, long groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The id is a primitive, so it is always present; for example, 15 is sent as "15".
		params.add(new EntryBean<String, String>("group_id", "" + this.groupId));
	}

	@Override
	public String getSubUrl() {
		return "/joinGroup";
	}
}
