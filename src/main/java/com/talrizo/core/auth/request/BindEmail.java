/*
 * Sends an email address and its code to /bindEmail, with prepareParams handing both pairs to
 * ActionRequest.addToParames in a single call.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindEmail extends ServiceRequestWithCache {

	String email;
	String code;
	
	public BindEmail(Context context, String email, String code) {
		super(context);
		this.email = email;
		this.code = code;
	}
	
	@Override
	public String getSubUrl() {
		return "/bindEmail";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The arguments alternate key and value: "email" pairs with email, and "code" pairs with
		// code.
		ActionRequest.addToParames(params, "email", email, "code", code);
	}

}
