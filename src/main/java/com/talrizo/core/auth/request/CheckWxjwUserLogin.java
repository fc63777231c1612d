/*
 * Sends a uuid to /wxjw/checkUserLogin, with the same base URL override in its constructor as the
 * other ftuser requests.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CheckWxjwUserLogin extends ServiceRequestWithCache {
	String uuid;

	public CheckWxjwUserLogin(Context context, String uuid) {
		super(context);
		this.uuid = uuid;

		// This is set on this instance after super(context), and only the uuid goes into the
		// parameters.
		setBaseUrl("https://se.service.example/ftuser");
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "uuid", uuid);
	}
	
	@Override
	public String getSubUrl() {
		return "/wxjw/checkUserLogin";
	}
}
