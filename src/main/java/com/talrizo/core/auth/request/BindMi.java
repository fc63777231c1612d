/*
 * Sends the mi uid and session id given to the constructor to /miBind as the "mi_uid" and
 * "session_id" parameters.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindMi extends ServiceRequestWithCache {

	String miUid;
	String sessionId;
	
	public BindMi(Context context, String miUid, String sessionId) {
		super(context);
		this.miUid = miUid;
		this.sessionId = sessionId;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Each pair is added with its own addToParames call, and neither value is checked for null
		// in this method.
		ActionRequest.addToParames(params, "mi_uid", miUid);
		ActionRequest.addToParames(params, "session_id", sessionId);
	}
	
	@Override
	public String getSubUrl() {
		return "/miBind";
	}

}
