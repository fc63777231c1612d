/*
 * Fetches a further page of a tag's feed from /loadMoreTagFeed, using a lastId cursor, a page size
 * and an elite flag.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreTagFeedRequest extends SnsBaseAction {

	private long tagId;
	private long lastId;
	private int pageSize;
	/**
	 * Package-private, unlike the other fields, so code in the same package can change it before
	 * prepareParams runs.
	 */
	boolean elite;

	public LoadMoreTagFeedRequest(Context context, long tagId, long lastId, int pageSize,
			boolean elite) {
		super(context);
		this.tagId = tagId;
		this.lastId = lastId;
		this.pageSize = pageSize;
		this.elite = elite;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// The ids and size go in through params.add, while elite goes through
		// ActionRequest.addToParames. Both write into the same set.
		params.add(new EntryBean<String, String>("tag_id", "" + tagId));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
		// The boolean is encoded as the digit 1 for true and 0 for false, never as true/false
		// text.
		ActionRequest.addToParames(params, "elite", this.elite ? "1" : "0");
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreTagFeed";
	}

}
