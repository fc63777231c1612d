/*
 * Fetches the first page of one program's feed from /refreshProgramFeed. It sends the program id
 * and page size, but no cursor.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshProgramFeedRequest extends SnsBaseAction {
	
	private int programId;
	private int pageSize;

	public RefreshProgramFeedRequest(Context context, int programId, int pageSize) {
		super(context);
		this.programId = programId;
		this.pageSize = pageSize;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// This is the cursor-free counterpart of LoadMoreProgramFeedRequest. For example,
		// programId 3 and pageSize 20 send program_id=3 and page_size=20.
		ActionRequest.addToParames(params, "program_id", "" + programId);
		ActionRequest.addToParames(params, "page_size", "" + pageSize);
	}

	@Override
	public String getSubUrl() {
		return "/refreshProgramFeed";
	}

}
