/*
 * Fetches from "/listProgramPlan" through the plain service-request base with no parameters of its
 * own; unlike the join and exit requests, it does not use the cached base.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ListProgramPlanRequest extends ServiceRequest {
	public ListProgramPlanRequest(Context context) {
		super(context);
	}
	@Override
	public String getSubUrl() {
		return "/listProgramPlan";
	}
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
	
}
