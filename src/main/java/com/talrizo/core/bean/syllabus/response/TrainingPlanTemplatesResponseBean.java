/*
 * Response payload with a list of TrainingPlanTemplate entries beside the inherited ResponseBean
 * fields. The list is shared by reference and is null until set.
 */
package com.talrizo.core.bean.syllabus.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;

import java.util.List;

public class TrainingPlanTemplatesResponseBean extends ResponseBean {

	private List<TrainingPlanTemplate> templates;

	public List<TrainingPlanTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(List<TrainingPlanTemplate> templates) {
		this.templates = templates;
	}

}
