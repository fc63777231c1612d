/*
 * Sends a push id to /logPush under the key "i".
 */
package com.talrizo.core.request.log;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LogPush extends ServiceRequestWithCache {
	long pushId;

	public LogPush(Context context, long pushId) {
		super(context);
		this.pushId = pushId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The long becomes decimal text, so 12345 is sent as "12345", and it is always sent
		// because a primitive cannot be null.
		ActionRequest.addToParames(params, "i", "" + pushId);
	}
	
	@Override
	public String getSubUrl() {
		return "/logPush";
	}
}
