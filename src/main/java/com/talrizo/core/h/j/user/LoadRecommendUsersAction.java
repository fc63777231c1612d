/*
 * Builds a ServiceRequestWithCache request for "/loadRecommendUsersIncludingNear" that lists the
 * user ids already shown as repeated "showed_ids" parameters.
 */
package com.talrizo.core.h.j.user;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadRecommendUsersAction extends ServiceRequestWithCache {

	Collection<Long> userIds;

	public LoadRecommendUsersAction(Context context, Collection<Long> userIds) {
		super(context);
		this.userIds = userIds;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null collection sends no "showed_ids" at all, and so does an empty one.
		if (userIds != null) {
			for(Long userId : userIds) {
				// Each id becomes its own entry with the same key, so {5, 9} gives two
				// "showed_ids" entries; a null element turns into the text "null" through
				// concatenation.
				ActionRequest.addToParames(params, "showed_ids", "" + userId);
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/loadRecommendUsersIncludingNear";
	}
}
