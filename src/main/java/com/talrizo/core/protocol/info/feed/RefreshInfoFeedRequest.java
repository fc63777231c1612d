/*
 * Builds a GET request to /refreshInfoFeeds for a page of the info feed whose size is set by the
 * page_size parameter.
 */
package com.talrizo.core.protocol.info.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class RefreshInfoFeedRequest extends BaseInfoGetRequest {

	private int pageSize;
	
	public RefreshInfoFeedRequest(Context activity, int pageSize) {
		super(activity);
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshInfoFeeds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Only page_size is sent and there is no cursor, so pageSize 20 gives a single entry
        // page_size="20".
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
