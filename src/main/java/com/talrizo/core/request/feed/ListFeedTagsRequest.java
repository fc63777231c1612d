/*
 * Asks /listFeedTags for the feed tag list and needs nothing beyond the Context.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ListFeedTagsRequest extends SnsBaseAction {

	public ListFeedTagsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/listFeedTags";
	}

	/**
	 * Adds nothing, because this request carries no parameters of its own.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
