/*
 * Requests "/getJoinedGroups" for the user id supplied to the constructor, sent as the single
 * user_id parameter.
 */
package com.talrizo.core.protocol.sns.group;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetJoinedGroupsRequest extends BaseSnsGetRequest {

	private long userId;

	public GetJoinedGroupsRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/getJoinedGroups";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The id is a primitive long, so it is never left out: user 0 is still sent as
		// user_id="0".
		params.add(new EntryBean<String, String>("user_id", "" + this.userId));
	}

}
