/*
 * Submits a plan report for a day range to /setPlanReport, with photo strings attached as repeated
 * photos parameters, through the form request base.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class SetPlanReport extends ServiceRequestWithCache {

	int planId;
	int beginDay, endDay;
	Collection<String> photos;

	public SetPlanReport(Context context, int planId, int beginDay, int endDay, Collection<String> photos) {
		super(context);
		this.planId = planId;
		this.beginDay = beginDay;
		this.endDay = endDay;
		this.photos = photos;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		ActionRequest.addToParames(paramList, "planId", "" + planId);
		ActionRequest.addToParames(paramList, "beginDay", "" + beginDay);
		ActionRequest.addToParames(paramList, "endDay", "" + endDay);
		// A null photos collection sends none; two entries such as "a" and "b" add two photos
		// parameters, while the three scalar fields are sent in every case.
		if (photos != null)
			for (String key : photos)
				ActionRequest.addToParames(paramList, "photos", "" + key);
	}


	@Override
	public String getSubUrl() {
		return "/setPlanReport";
	}

}
