/*
 * Fetches the first page of the follow feed from /refreshFollowFeed. Only the page size is sent,
 * with no cursor.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshFollowFeedRequest extends SnsBaseAction {


	private int pageSize;

	public RefreshFollowFeedRequest(Context context, int pageSize) {
		super(context);
		this.pageSize = pageSize;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// With no last_id, this is the starting point for the LoadMoreFollowFeedRequest cursor
		// paging. For example, pageSize 20 sends page_size=20.
		ActionRequest.addToParames(params, "page_size", "" + pageSize);
	}

	@Override
	public String getSubUrl() {
		return "/refreshFollowFeed";
	}

}
