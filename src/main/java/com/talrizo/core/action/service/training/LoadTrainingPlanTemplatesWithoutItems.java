/*
 * Requests /loadTrainingPlanTemplatesWithoutItems with no parameters of its own through the plain
 * service request base.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadTrainingPlanTemplatesWithoutItems extends ServiceRequest {

	public LoadTrainingPlanTemplatesWithoutItems(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/loadTrainingPlanTemplatesWithoutItems";
	}

	/**
	 * Adds nothing to paramList; the path alone identifies the request.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
	}

}
