/*
 * Requests several feeds in one call to /getFeedByIds by adding one id parameter for each element
 * of the given collection.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetFeedsByIdsRequest extends SnsBaseAction {

	/**
	 * The reference is stored, not copied, so the collection's contents at the time prepareParams
	 * runs are what get sent.
	 */
	Collection<Long> feedIds;

	public GetFeedsByIdsRequest(Context context, Collection<Long> feedIds) {
		super(context);
		this.feedIds = feedIds;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null collection adds no id parameter and does not fail. For ids 4 and 9 the loop adds
		// id=4 and then id=9.
		if(this.feedIds != null){
			for(Long id : this.feedIds){
				ActionRequest.addToParames(params, "id", ""+id);
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/getFeedByIds";
	}

}
