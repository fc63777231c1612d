/*
 * Sends a uuid to /qrCodeLogin as its only parameter, using the inherited base URL because this
 * constructor sets none.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class QrCodeLogin extends ServiceRequestWithCache {
	String uuid;

	
	public QrCodeLogin(Context context, String uuid){
		super(context);
		this.uuid = uuid;
	}
	
	
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The uuid is passed through as given, with no null check here.
		ActionRequest.addToParames(params, "uuid", uuid);
		
	}
	
	@Override
	public String getSubUrl() {
		return "/qrCodeLogin";
	}
	
	
}
