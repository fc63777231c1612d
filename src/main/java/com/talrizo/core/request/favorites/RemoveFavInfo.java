/*
 * Sends an info id to /removeFavInfo as its single parameter, "info_id".
 */
package com.talrizo.core.request.favorites;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RemoveFavInfo extends ServiceRequestWithCache {

	int infoId;

	public RemoveFavInfo(Context context, int infoId) {
		super(context);
		this.infoId = infoId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The int becomes decimal text by concatenation, so 15 is sent as "15", and a primitive
		// never leaves the key out.
		ActionRequest.addToParames(params, "info_id", "" + infoId);
	}

	@Override
	public String getSubUrl() {
		return "/removeFavInfo";
	}
}
