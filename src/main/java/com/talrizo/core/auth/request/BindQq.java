/*
 * Sends a QQ id and a QQ name to /qqBind as "qq_id" and "qq_name", using one addToParames call per
 * pair.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindQq extends ServiceRequestWithCache {

	String qqId;
	String qqName;
	
	public BindQq(Context context, String qqId, String qqName) {
		super(context);
		this.qqId = qqId;
		this.qqName = qqName;
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Neither value is null-checked here, unlike the optional fields in QqLogin.
		ActionRequest.addToParames(params, "qq_id", qqId);
		ActionRequest.addToParames(params, "qq_name", qqName);
	}
	
	@Override
	public String getSubUrl() {
		return "/qqBind";
	}

}
