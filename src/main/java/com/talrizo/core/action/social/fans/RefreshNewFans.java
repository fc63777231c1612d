/*
 * Requests /refreshNewFans with no caller input; the only parameter is a fixed page size.
 */
package com.talrizo.core.action.social.fans;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshNewFans extends SnsBaseAction {

	public RefreshNewFans(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/refreshNewFans";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// The page size is hard-coded as "500" because the constructor takes no argument to
		// override it.
		ActionRequest.addToParames(paramList, "page_size", "500");
	}
}
