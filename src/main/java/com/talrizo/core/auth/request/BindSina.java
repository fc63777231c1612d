/*
 * Sends a Sina id and a Sina name to /sinaBind as "sina_id" and "sina_name", using one
 * addToParames call per pair.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindSina extends ServiceRequestWithCache {

	String sinaId;
	String sinaName;
	
	public BindSina(Context context, String sinaId, String sinaName) {
		super(context);
		this.sinaId = sinaId;
		this.sinaName = sinaName;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Both values are passed through as given, with no null or blank check in this method.
		ActionRequest.addToParames(params, "sina_id", sinaId);
		ActionRequest.addToParames(params, "sina_name", sinaName);
	}
	
	@Override
	public String getSubUrl() {
		return "/sinaBind";
	}

}
