/*
 * Response payload that carries a list of user training plans and a list of TrainingPlanTemplate
 * contents beside the inherited ResponseBean fields.
 */
package com.talrizo.core.bean.syllabus.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.UserTrainingPlanBean;

import java.util.List;

public class UserTrainingPlansResponseBean extends ResponseBean {

	private List<UserTrainingPlanBean> plan;

	/**
	 * Kept apart from the plan list; this class does not pair entries of the two lists by index or
	 * id.
	 */
	private List<TrainingPlanTemplate> planContent;

	public List<UserTrainingPlanBean> getPlan() {
		return plan;
	}

	public List<TrainingPlanTemplate> getPlanContent() {
		return planContent;
	}

	public void setPlan(List<UserTrainingPlanBean> plan) {
		this.plan = plan;
	}

	public void setPlanContent(List<TrainingPlanTemplate> planContent) {
		this.planContent = planContent;
	}

}
