/*
 * Loads a user training plan from /loadUserTrainingPlan, either without a plan id or with one when
 * a specific plan is wanted.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserTrainingPlan extends ServiceRequest {

	/**
	 * Boxed so the one-argument constructor can leave it null, which prepareParams reads as "send
	 * no planId".
	 */
	Integer planId;

	public LoadUserTrainingPlan(Context context) {
		super(context);
	}
	
	public LoadUserTrainingPlan(Context context, Integer planId) {
		super(context);
		this.planId = planId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		if (planId != null)
			ActionRequest.addToParames(paramList, "planId", "" + planId);
	}

	@Override
	public String getSubUrl() {
		return "/loadUserTrainingPlan";
	}

}
