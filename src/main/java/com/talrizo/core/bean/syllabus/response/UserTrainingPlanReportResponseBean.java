/*
 * Response payload that wraps one UserTrainingPlanReport beside the inherited ResponseBean fields;
 * report stays null until setReport runs.
 */
package com.talrizo.core.bean.syllabus.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.UserTrainingPlanReport;

public class UserTrainingPlanReportResponseBean extends ResponseBean {

	private UserTrainingPlanReport report;

	public UserTrainingPlanReport getReport() {
		return report;
	}

	public void setReport(UserTrainingPlanReport report) {
		this.report = report;
	}

}
