/*
 * Builds a GET request to /refreshUserFeed that asks for a first page of a feed, with no last_id
 * cursor. The user, photo-only, elite and keyword filters are nullable, and each is sent only when
 * set.
 */
package com.talrizo.core.protocol.sns.moment;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshUserFeedRequest extends BaseSnsGetRequest {

	private Long userId;
	private int pageSize;
	private Boolean photoOnly;
	private Boolean elite;
	private String keyword;

	public RefreshUserFeedRequest(Context context, Long userId, int pageSize, Boolean photoOnly, Boolean elite, String keyword) {
		super(context);
		this.userId = userId;
		this.pageSize = pageSize;
		this.photoOnly = photoOnly;
		this.elite = elite;
		this.keyword = keyword;
	}

	public String getSubUrl() {
		return "/refreshUserFeed";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {

		// A null userId drops user_id, leaving no user filter.
		if (this.userId != null) {
			params.add(new EntryBean<String, String>("user_id", "" + userId));
		}
		params.add(new EntryBean<String, String>("page_size", "" + pageSize));

		// Null and false are treated alike; only true sends "1".
		if (photoOnly != null && photoOnly) {
			params.add(new EntryBean<String, String>("photo_only", "1"));
		}
		if (elite != null && elite) {
			params.add(new EntryBean<String, String>("elite", "1"));
		}
		// Any non-null keyword is sent, blank or not.
		if (keyword != null) {
			params.add(new EntryBean<String, String>("key", keyword));
		}

	}

}
