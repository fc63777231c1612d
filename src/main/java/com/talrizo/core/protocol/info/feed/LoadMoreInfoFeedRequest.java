/*
 * Builds a GET request for the next page of the info feed at /loadMoreInfoFeeds, sending the
 * caller's cursor id and page size as query parameters.
 */
package com.talrizo.core.protocol.info.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class LoadMoreInfoFeedRequest extends BaseInfoGetRequest {

    /**
     * Id of the last feed item the caller already holds; it is sent as last_id.
     */
    private long lastId;
    
    private int pageSize;
    
	public LoadMoreInfoFeedRequest(Context activity, long lastId, int pageSize) {
		super(activity);
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreInfoFeeds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both numbers go out as decimal strings through empty-string concatenation, e.g. lastId
        // 1024 and pageSize 20 become "1024" and "20".
        params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
