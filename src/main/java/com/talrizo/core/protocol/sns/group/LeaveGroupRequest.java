/*
 * Builds a request to the "/leaveGroup" sub-URL on top of BaseSnsPostRequest, carrying the group
 * as its only parameter, group_id.
 */
package com.talrizo.core.protocol.sns.group;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class LeaveGroupRequest extends BaseSnsPostRequest {

	private long groupId;

	public LeaveGroupRequest(Context context, long groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	public String getSubUrl() {
		return "/leaveGroup";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Nothing checks the id, so any value, zero or negative included, is sent as its decimal
		// string.
		params.add(new EntryBean<String, String>("group_id", "" + groupId));
	}
}
