/*
 * Sends the int rid to /clickRecommend as its only parameter, under the key "rid".
 */
package com.talrizo.core.request.log;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ClickRecommend extends ServiceRequestWithCache {
	int rid;

	public ClickRecommend(Context context, int rid) {
		super(context);
		this.rid = rid;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Concatenation with "" gives decimal text, so a rid of 305 is sent as "305", and the key
		// is always present.
		ActionRequest.addToParames(params, "rid", "" + rid);
	}
	
	@Override
	public String getSubUrl() {
		return "/clickRecommend";
	}
}
