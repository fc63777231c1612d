/*
 * Requests a single feed by id from /getFeedById, on the SnsBaseAction base.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetFeedByIdRequest extends SnsBaseAction {
	
	private long feedId;

	public GetFeedByIdRequest(Context context, long feedId) {
		super(context);
		this.feedId  = feedId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
		// The long id is sent as decimal text under the key id, so feedId 9001 becomes id=9001.
		params.add(new EntryBean<String , String>("id", ""+feedId));
		
	}

	@Override
	public String getSubUrl() {
		return "/getFeedById";
	}

}
