/*
 * Builds a GET request to /loadMoreUserFeed that pages a feed from a last_id cursor and can narrow
 * it by user, photo-only, elite or keyword. The filters are nullable, and prepareParams adds each
 * one only when it is set.
 */
package com.talrizo.core.protocol.sns.moment;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreUserFeedRequest extends BaseSnsGetRequest {

	private Long userId;
	private int pageSize;
	private Boolean photoOnly;
	private Boolean elite;
	private String keyword;
	private long lastId;

	public LoadMoreUserFeedRequest(Context context, Long userId, long lastId, int pageSize, Boolean photoOnly, Boolean elite, String keyword) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
		this.lastId = lastId;
		this.photoOnly = photoOnly;
		this.elite = elite;
		this.keyword = keyword;
	}

	public String getSubUrl() {
		return "/loadMoreUserFeed";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// A null userId omits user_id entirely, so no user filter is sent.
		if (this.userId != null) {
			params.add(new EntryBean<String, String>("user_id", "" + userId));
		}
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));
		params.add(new EntryBean<String, String>("last_id", "" + lastId));

		// Both null and false leave photo_only out; only true sends it as "1".
		if (photoOnly != null && photoOnly) {
			params.add(new EntryBean<String, String>("photo_only", "1"));
		}
		if (elite != null && elite) {
			params.add(new EntryBean<String, String>("elite", "1"));
		}
		// Any non-null keyword, even a blank one, is sent as key.
		if (keyword != null) {
			params.add(new EntryBean<String, String>("key", keyword));
		}

	}

}
