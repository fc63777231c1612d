/*
 * Response payload that bundles one user training plan with its TrainingPlanTemplate content, a
 * CampClass and a list of BodyMeasurements, beside the inherited ResponseBean fields. Each field
 * is set on its own and is null until its setter runs. Nothing here checks that planContent
 * belongs to plan.
 */
package com.talrizo.core.bean.syllabus.response;

import com.talrizo.core.bean.CampClass;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.UserTrainingPlanBean;

import java.util.List;

public class UserTrainingPlanResponseBean extends ResponseBean {

	/**
	 * The setter keeps the caller's list itself, so later changes to it show through the getter.
	 */
	private List<BodyMeasurements> bodyMeasurements;

	private CampClass campClass;

	private UserTrainingPlanBean plan;

	private TrainingPlanTemplate planContent;

	public List<BodyMeasurements> getBodyMeasurements() {
		return bodyMeasurements;
	}

	public CampClass getCampClass() {
		return campClass;
	}

	public UserTrainingPlanBean getPlan() {
		return plan;
	}

	public TrainingPlanTemplate getPlanContent() {
		return planContent;
	}

	public void setBodyMeasurements(List<BodyMeasurements> bodyMeasurements) {
		this.bodyMeasurements = bodyMeasurements;
	}

	public void setCampClass(CampClass campClass) {
		this.campClass = campClass;
	}

	public void setPlan(UserTrainingPlanBean plan) {
		this.plan = plan;
	}

	public void setPlanContent(TrainingPlanTemplate planContent) {
		this.planContent = planContent;
	}
	
}
