/*
 * Sends a plan id and an item id to /markFinish4Tp through the form request base, which routes by
 * that path.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class MarkFinish4Tp extends ServiceRequestWithCache {

	private int planId;
	private int itemId;

	public MarkFinish4Tp(Context context, int planId, int itemId) {
		super(context);
		this.planId = planId;
		this.itemId = itemId;
	}

	@Override
	public String getSubUrl() {
		return "/markFinish4Tp";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Keys here are plan_id and item_id, not the camelCase planId used by the other training
		// requests; renaming them changes what is sent.
		ActionRequest.addToParames(paramList, "plan_id", "" + planId);
		ActionRequest.addToParames(paramList, "item_id", "" + itemId);
	}
}
