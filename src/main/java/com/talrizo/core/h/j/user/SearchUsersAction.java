/*
 * Builds a plain ServiceRequest for "/searchUsers" that sends a name query together with paging
 * values.
 */
package com.talrizo.core.h.j.user;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SearchUsersAction extends ServiceRequest {
	String name;
	int pageIndex;
	int pageSize;
	public SearchUsersAction(Context context, String name, int pageIndex, int pageSize) {
		super(context);
		this.name = name;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The name is added as given, with no trimming or check for empty text.
		ActionRequest.addToParames(params, "name", name);
		// The page values are sent as decimal text without any range check, so pageIndex 0 and
		// pageSize 20 go out as "0" and "20".
		ActionRequest.addToParames(params, "pageIndex", "" + pageIndex);
		ActionRequest.addToParames(params, "pageSize", "" + pageSize);
	}

	@Override
	public String getSubUrl() {
		return "/searchUsers";
	}
}
