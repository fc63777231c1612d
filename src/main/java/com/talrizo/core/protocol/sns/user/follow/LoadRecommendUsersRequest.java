/*
 * Builds a GET request to "/loadRecommendUsers". Although it sits in the sns follow package, it
 * takes its base URL from BaseUserGetRequest.
 */
package com.talrizo.core.protocol.sns.user.follow;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadRecommendUsersRequest extends BaseUserGetRequest {

	public LoadRecommendUsersRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/loadRecommendUsers";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
