/*
 * Response body holding a list of meditation plans on top of the status, message and paging fields
 * inherited from ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.MeditationPlan;

import java.util.List;

public class MeditationPlanResponseBean extends ResponseBean {

	private List<MeditationPlan> plans;

	public List<MeditationPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<MeditationPlan> plans) {
		this.plans = plans;
	}

	
	
}
