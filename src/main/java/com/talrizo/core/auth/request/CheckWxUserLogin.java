/*
 * Asks /wx/checkUserLogin about the login tied to the given uuid, sending it as the single "uuid"
 * parameter.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CheckWxUserLogin extends ServiceRequestWithCache {
	String uuid;

	public CheckWxUserLogin(Context context, String uuid) {
		super(context);
		this.uuid = uuid;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The uuid is passed as given, with no null check in this method.
		ActionRequest.addToParames(params, "uuid", uuid);
	}
	
	@Override
	public String getSubUrl() {
		return "/wx/checkUserLogin";
	}
}
