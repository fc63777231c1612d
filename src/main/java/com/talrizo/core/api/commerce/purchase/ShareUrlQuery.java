/*
 * Fetches a share URL and count for an item identified by type and id at /getShareUrlAndCount on
 * the commerce service.
 */
package com.talrizo.core.api.commerce.purchase;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ShareUrlQuery extends EcRequest {

	String type;
	String id;

	public ShareUrlQuery(Context context, String type, String id) {
		super(context);
		this.type = type;
		this.id = id;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Both strings are passed through as given, with no null check or conversion.
		ActionRequest.addToParames(params, "type", type);
		ActionRequest.addToParames(params, "id", id);
	}

	@Override
	public String getSubUrl() {
		return "/getShareUrlAndCount";
	}

}
