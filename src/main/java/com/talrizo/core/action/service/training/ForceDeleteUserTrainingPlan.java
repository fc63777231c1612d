/*
 * Sends one plan id to /forceDeleteUserTrainingPlan through the form request base, which also
 * routes by that path to the auth or user service.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ForceDeleteUserTrainingPlan extends ServiceRequestWithCache {

	int planId;
	
	public ForceDeleteUserTrainingPlan(Context context,  int planId) {
		super(context);
		this.planId = planId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// The int is concatenated with an empty string, so planId 42 becomes the value "42".
		ActionRequest.addToParames(paramList, "planId", "" + planId);
	}


	@Override
	public String getSubUrl() {
		return "/forceDeleteUserTrainingPlan";
	}

}
