/*
 * Builds a GET request to "/getUserByIds" that asks for several users at once by repeating an "id"
 * parameter for each id.
 */
package com.talrizo.core.protocol.user.detail;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.List;
import java.util.Set;

public class GetUserByIdsRequest extends BaseUserGetRequest {

	private List<Long> userIds;

	public GetUserByIdsRequest(Context context, List<Long> userId) {
		super(context);
		this.userIds = userId;
	}

	@Override
	public String getSubUrl() {
		return "/getUserByIds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null list sends no ids. A list of 3 and 9 adds id=3 and id=9 as separate entries.
		if (userIds != null) {
			for(Long s : userIds)
				params.add(new EntryBean<String, String>("id", "" + s));
		}
	}

}
