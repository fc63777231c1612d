/*
 * Requests the feeds of a group of users from /loadFeedsByUserIds, repeating the user_ids key once
 * for each id.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadFeedsByUserIdsRequest extends SnsBaseAction {

	/**
	 * The collection is held by reference and is only read when prepareParams iterates it.
	 */
	Collection<Long> userIds;

	public LoadFeedsByUserIdsRequest(Context context, Collection<Long> userIds) {
		super(context);
		this.userIds = userIds;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Null adds no user_ids parameter. For ids 3 and 8 the loop adds user_ids=3 and
		// user_ids=8.
		if(this.userIds != null){
			for(Long uid : this.userIds){
				ActionRequest.addToParames(params, "user_ids", ""+uid);
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/loadFeedsByUserIds";
	}

}
