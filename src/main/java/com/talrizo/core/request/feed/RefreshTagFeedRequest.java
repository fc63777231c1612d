/*
 * Fetches the first page of a tag's feed from /refreshTagFeed. It sends the tag id, page size and
 * elite flag, but no cursor.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshTagFeedRequest extends SnsBaseAction {

	private long tagId;
	private int pageSize;
	/**
	 * Package-private, like the elite field in LoadMoreTagFeedRequest.
	 */
	boolean elite;

	public RefreshTagFeedRequest(Context context, long tagId, int pageSize, boolean elite) {
		super(context);
		this.tagId = tagId;
		this.pageSize = pageSize;
		this.elite = elite;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		params.add(new EntryBean<String, String>("tag_id", "" + tagId));
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
		// The flag uses the same encoding as the load-more request: 1 for true and 0 for false.
		// For example, tagId 5, pageSize 20 and elite true send tag_id=5, page_size=20 and
		// elite=1.
		params.add(new EntryBean<String, String>("elite", elite ? "1" : "0"));
	}

	@Override
	public String getSubUrl() {
		return "/refreshTagFeed";
	}

}
