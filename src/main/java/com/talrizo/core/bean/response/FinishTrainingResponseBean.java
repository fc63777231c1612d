/*
 * Response carrying three values, a long userTrainingId, an int length and a UserTrainingStatBean;
 * the class only stores them.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserTrainingStatBean;

public class FinishTrainingResponseBean extends ResponseBean {

	private long userTrainingId;
	/**
	 * Zero until setLength runs, as is userTrainingId, while trainingStat starts null.
	 */
	private int length;
	private UserTrainingStatBean trainingStat;
	
	public FinishTrainingResponseBean() {
		super();
	}

	public int getLength() {
		return length;
	}

	public UserTrainingStatBean getTrainingStat() {
		return trainingStat;
	}

	public long getUserTrainingId() {
		return userTrainingId;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setTrainingStat(UserTrainingStatBean trainingStat) {
		this.trainingStat = trainingStat;
	}

	public void setUserTrainingId(long userTrainingId) {
		this.userTrainingId = userTrainingId;
	}
	
}
