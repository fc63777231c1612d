/*
 * Response payload that holds a list of StructuredTrainingBean entries beside the inherited
 * ResponseBean fields. The list is shared by reference and is null until set.
 */
package com.talrizo.core.bean.struct.response;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;

import java.util.List;

public class StructuredTrainingsResponseBean extends ResponseBean {

	private List<StructuredTrainingBean> trainings;

	public List<StructuredTrainingBean> getTrainings() {
		return trainings;
	}

	public void setTrainings(List<StructuredTrainingBean> trainings) {
		this.trainings = trainings;
	}

}
