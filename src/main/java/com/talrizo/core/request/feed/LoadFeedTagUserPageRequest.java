/*
 * Requests one page of users for a feed tag from /loadFeedTagUserPage. Paging goes by page index
 * and page size, not by a last-seen id.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadFeedTagUserPageRequest extends SnsBaseAction {

	private long tagId;
	private int pageIndex;
	private int pageSize;

	public LoadFeedTagUserPageRequest(Context context, long tagId, int pageIndex, int pageSize) {
		super(context);
		this.tagId = tagId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// These keys are camelCase, unlike the snake_case keys the other feed requests here use.
		// For example, tagId 5, pageIndex 2 and pageSize 20 send tagId=5, pageIndex=2 and
		// pageSize=20.
		params.add(new EntryBean<String, String>("tagId", "" + tagId));
		params.add(new EntryBean<String, String>("pageIndex", "" + pageIndex));
		params.add(new EntryBean<String, String>("pageSize", "" + pageSize));

	}

	@Override
	public String getSubUrl() {
		return "/loadFeedTagUserPage";
	}

}
