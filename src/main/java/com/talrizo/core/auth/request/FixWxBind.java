/*
 * Sends a WeChat open id and union id to /wxBindFix as its only two parameters, with no wx id or
 * name, unlike BindWx.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class FixWxBind extends ServiceRequestWithCache {
	String wxOpenId;
	String wxUnionId;

	public FixWxBind(Context context, String wxOpenId, String wxUnionId) {
		super(context);
		this.wxOpenId = wxOpenId;
		this.wxUnionId = wxUnionId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The arguments alternate key and value, and neither value is null-checked here.
		ActionRequest.addToParames(params, "wx_open_id", wxOpenId, "wx_union_id", wxUnionId);
	}

	@Override
	public String getSubUrl() {
		return "/wxBindFix";
	}
}
