/*
 * Sends a template id and start date to /addUserTrainingPlan as string parameters through the form
 * request base.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class AddUserTrainingPlan extends ServiceRequestWithCache {

	int templateId;
	long startDate;
	
	public AddUserTrainingPlan(Context context, int templateId, long startDate) {
		super(context);
		this.templateId = templateId;
		this.startDate = startDate;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		ActionRequest.addToParames(paramList, "templateId", "" + templateId, "startDate", "" + startDate);
	}


	/**
	 * Kept constant because the parent constructor reads it to choose the auth or user service
	 * base before the fields here are assigned.
	 */
	@Override
	public String getSubUrl() {
		return "/addUserTrainingPlan";
	}

}
