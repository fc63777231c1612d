/*
 * Builds a POST request to "/follow" that carries the single user id given to the constructor.
 */
package com.talrizo.core.protocol.sns.user.follow;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class FollowUserRequest extends BaseSnsPostRequest {

	private long userId;

	public FollowUserRequest(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getSubUrl() {
		return "/follow";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("user_id", "" + userId));
	}

}
