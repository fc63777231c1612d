/*
 * Sends the four WeChat account values given to the constructor to /wxBind, with the three ids in
 * one addToParames call and the name in a second.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class BindWx extends ServiceRequestWithCache {

	String wxId;
	String wxOpenId;
	String wxUnionId;
	String wxName;

	public BindWx(Context context, String wxId, String wxOpenId, String wxUnionId, String wxName) {
		super(context);
		this.wxId = wxId;
		this.wxOpenId = wxOpenId;
		this.wxUnionId = wxUnionId;
		this.wxName = wxName;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The arguments alternate key and value, pairing each of wx_id, wx_open_id and wx_union_id
		// with its field. None of them is null-checked here.
		ActionRequest.addToParames(params, "wx_id", wxId, "wx_open_id", wxOpenId, "wx_union_id", wxUnionId);
		ActionRequest.addToParames(params, "wx_name", wxName);
	}

	@Override
	public String getSubUrl() {
		return "/wxBind";
	}
}
