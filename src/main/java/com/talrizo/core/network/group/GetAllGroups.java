/*
 * Requests "/getAllGroups" with no parameters of its own, so the result depends only on what the
 * SnsBaseAction superclass sends.
 */
package com.talrizo.core.network.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetAllGroups extends SnsBaseAction {
	public GetAllGroups(Context context) {
		super(context);
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

	@Override
	public String getSubUrl() {
		return "/getAllGroups";
	}
}
