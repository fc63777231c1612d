/*
 * Response carrying a list of DisposableTrainingBean, the list form of
 * DisposableTrainingResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.DisposableTrainingBean;

import java.util.List;

public class DisposableTrainingsResponseBean extends ResponseBean {

	public DisposableTrainingsResponseBean() {
		super();
	}
	
	/**
	 * Null until setDisposableTrainings runs; the setter stores the caller's list itself, so later
	 * changes to that list show here.
	 */
	private List<DisposableTrainingBean> disposableTrainings;

	public List<DisposableTrainingBean> getDisposableTrainings() {
		return disposableTrainings;
	}

	public void setDisposableTrainings(
			List<DisposableTrainingBean> disposableTrainings) {
		this.disposableTrainings = disposableTrainings;
	}
	
}
