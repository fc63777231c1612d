/*
 * Asks /canShiftToTemplate about one template id, sent as a single string parameter through the
 * plain service request base.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CanShiftToTemplate extends ServiceRequest {

	private int templateId;
	
	public CanShiftToTemplate(Context context, int templateId) {
		super(context);
		this.templateId = templateId;
	}

	/**
	 * Read by the parent constructor before templateId is set, so it must stay constant.
	 */
	@Override
	public String getSubUrl() {
		return "/canShiftToTemplate";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		ActionRequest.addToParames(paramList, "templateId", "" + templateId);
	}

}
