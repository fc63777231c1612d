package com.talrizo.core.bean.response;

import com.talrizo.core.bean.meditation.MeditationPlanBean;

import java.util.List;

/**
 * Response carrying meditation plans; getPlans returns null until setPlans runs.
 */
public class MeditationPlanResponseBean extends ResponseBean {

	private List<MeditationPlanBean> plans;

	public List<MeditationPlanBean> getPlans() {
		return plans;
	}

	public void setPlans(List<MeditationPlanBean> plans) {
		this.plans = plans;
	}

	
	
}
