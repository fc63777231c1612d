/*
 * Response wrapping one DisposableTrainingBean, while DisposableTrainingsResponseBean carries a
 * list of them instead. The field is null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.DisposableTrainingBean;

public class DisposableTrainingResponseBean extends ResponseBean {

	public DisposableTrainingResponseBean() {
		super();
	}
	
	private DisposableTrainingBean disposableTraining;

	public DisposableTrainingBean getDisposableTraining() {
		return disposableTraining;
	}

	public void setDisposableTraining(DisposableTrainingBean disposableTraining) {
		this.disposableTraining = disposableTraining;
	}
	
}
