/*
 * Sends one template id to /shiftToTemplate through the form request base, which picks the auth or
 * user service by that path.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ShiftToTemplate extends ServiceRequestWithCache {

	private int templateId;
	
	public ShiftToTemplate(Context context, int templateId) {
		super(context);
		this.templateId = templateId;
	}

	/**
	 * Read in the parent constructor before templateId is assigned, so it has to stay a constant.
	 */
	@Override
	public String getSubUrl() {
		return "/shiftToTemplate";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		ActionRequest.addToParames(paramList, "templateId", "" + templateId);
	}

}
