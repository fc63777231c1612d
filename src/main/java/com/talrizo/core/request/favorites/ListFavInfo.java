/*
 * Sends a user id to /listFavInfo as its one parameter, "user_id".
 */
package com.talrizo.core.request.favorites;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ListFavInfo extends ServiceRequestWithCache {

	long userId;

	public ListFavInfo(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Concatenation turns the long into decimal text; for example, 9000000000, a value past
		// the int range, is sent as "9000000000".
		ActionRequest.addToParames(params, "user_id", "" + userId);
	}

	@Override
	public String getSubUrl() {
		return "/listFavInfo";
	}
}
