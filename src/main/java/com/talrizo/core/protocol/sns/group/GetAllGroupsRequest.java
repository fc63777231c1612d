/*
 * Builds a request to the "/getAllGroups" sub-URL on top of BaseSnsGetRequest, and it adds no
 * parameters of its own.
 */
package com.talrizo.core.protocol.sns.group;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetAllGroupsRequest extends BaseSnsGetRequest {

	public GetAllGroupsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getAllGroups";
	}

	/**
	 * Leaves the set untouched, so only whatever the base class adds is sent.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
