/*
 * Fetches a further page of one program's feed from /loadMoreProgramFeed. It pairs the program id
 * with a lastId cursor and a page size.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreProgramFeedRequest extends SnsBaseAction {
	
	/**
	 * The program id is an int, while the cursor is a long like the feed ids used elsewhere.
	 */
	private int programId;
	private long lastId;
	private int pageSize;

	public LoadMoreProgramFeedRequest(Context context,int programId, long lastId, int pageSize) {
		super(context);
		this.programId = programId;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// For programId 3, pageSize 20 and lastId 700 the three calls send program_id=3,
		// page_size=20 and last_id=700.
		ActionRequest.addToParames(params, "program_id", "" + programId);
		ActionRequest.addToParames(params, "page_size", "" + pageSize);
		ActionRequest.addToParames(params, "last_id", "" + lastId);
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreProgramFeed";
	}

}
