/*
 * Fetches a further page of the follow feed from /loadMoreFollowFeed. It uses cursor paging:
 * lastId says where to continue from and pageSize how many items to ask for.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreFollowFeedRequest extends SnsBaseAction {

	/**
	 * The cursor is sent as last_id, unchanged. The caller supplies it, typically from the
	 * previous page.
	 */
	private long lastId;
	private int pageSize;

	public LoadMoreFollowFeedRequest(Context context, long lastId, int pageSize) {
		super(context);
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Key order does not matter here. For lastId 500 and pageSize 20 this sends last_id=500
		// and page_size=20.
		ActionRequest.addToParames(params, "last_id", "" + lastId);
		ActionRequest.addToParames(params, "page_size", "" + pageSize);
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreFollowFeed";
	}

}
