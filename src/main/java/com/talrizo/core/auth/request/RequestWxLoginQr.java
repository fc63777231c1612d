/*
 * Asks /wx/requestLoginQR for a login QR tied to the given uuid, which is sent as the only
 * parameter.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RequestWxLoginQr extends ServiceRequestWithCache {
	String uuid;

	public RequestWxLoginQr(Context context, String uuid) {
		super(context);
		this.uuid = uuid;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The uuid is used as passed, with no null check in this method.
		ActionRequest.addToParames(params, "uuid", uuid);
	}
	
	@Override
	public String getSubUrl() {
		return "/wx/requestLoginQR";
	}
}
