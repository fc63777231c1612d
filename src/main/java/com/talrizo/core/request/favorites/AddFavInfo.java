/*
 * Sends an info id to /addFavInfo as its one parameter, "info_id".
 */
package com.talrizo.core.request.favorites;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddFavInfo extends ServiceRequestWithCache {

	int infoId;

	public AddFavInfo(Context context, int infoId) {
		super(context);
		this.infoId = infoId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Concatenation turns the int into decimal text, so 15 is sent as "15" and a negative
		// value keeps its sign.
		ActionRequest.addToParames(params, "info_id", "" + infoId);
	}

	@Override
	public String getSubUrl() {
		return "/addFavInfo";
	}
}
