/*
 * Sends a uuid to the same /wx/checkUserLogin sub-path as CheckWxUserLogin, but its constructor
 * sets its own base URL so that the call goes to that other service.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CheckWxUserLoginFtuser extends ServiceRequestWithCache {
	String uuid;

	public CheckWxUserLoginFtuser(Context context, String uuid) {
		super(context);
		this.uuid = uuid;

		// This is set on this instance right after super(context).
		setBaseUrl("https://se.service.example/ftuser");
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "uuid", uuid);
	}

	@Override
	public String getSubUrl() {
		return "/wx/checkUserLogin";
	}
}
