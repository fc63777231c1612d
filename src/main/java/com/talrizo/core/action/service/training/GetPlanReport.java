/*
 * Requests a report for one plan over a day range from /getPlanReport, sending planId, beginDay
 * and endDay as three separate string parameters.
 */
package com.talrizo.core.action.service.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetPlanReport extends ServiceRequest {

	int planId;
	int beginDay, endDay;
	
	public GetPlanReport(Context context, int planId, int beginDay, int endDay) {
		super(context);
		this.planId = planId;
		this.beginDay = beginDay;
		this.endDay = endDay;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> paramList) {
		// Three separate calls add one key each; planId 7, beginDay 1 and endDay 30 go out as "7",
		// "1" and "30".
		ActionRequest.addToParames(paramList, "planId", "" + planId);
		ActionRequest.addToParames(paramList, "beginDay", "" + beginDay);
		ActionRequest.addToParames(paramList, "endDay", "" + endDay);
	}


	@Override
	public String getSubUrl() {
		return "/getPlanReport";
	}

}
