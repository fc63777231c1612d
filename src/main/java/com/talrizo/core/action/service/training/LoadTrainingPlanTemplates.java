/*
 * Loads templates for a collection of ids from /loadTrainingPlanTemplates, repeating the
 * templateIds key once per id.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadTrainingPlanTemplates extends ServiceRequest {

	Collection<Integer> templateIds;

	public LoadTrainingPlanTemplates(Context context, Collection<Integer> templateIds) {
		super(context);
		this.templateIds = templateIds;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// A null collection adds no parameters; otherwise ids 3 and 5 add two templateIds entries,
		// "3" and "5".
		if (this.templateIds != null)
			for (Integer i : templateIds)
				ActionRequest.addToParames(paramList, "templateIds", "" + i);
	}


	@Override
	public String getSubUrl() {
		return "/loadTrainingPlanTemplates";
	}

}
