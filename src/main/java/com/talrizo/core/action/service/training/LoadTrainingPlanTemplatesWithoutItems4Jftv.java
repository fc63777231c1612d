/*
 * Requests /loadTrainingPlanTemplatesWithoutItems4Jftv with no parameters of its own; it has the
 * same shape as the variant without the suffix and differs only in path.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadTrainingPlanTemplatesWithoutItems4Jftv extends ServiceRequest {

	public LoadTrainingPlanTemplatesWithoutItems4Jftv(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/loadTrainingPlanTemplatesWithoutItems4Jftv";
	}

	/**
	 * Adds no entries; only the path distinguishes this request.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
	}

}
