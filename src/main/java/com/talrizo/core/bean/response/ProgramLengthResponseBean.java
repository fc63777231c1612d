/*
 * Response body pairing a program length count with the user's training statistics.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserTrainingStatBean;

public class ProgramLengthResponseBean extends ResponseBean {

	/**
	 * Primitive int, so it reads 0 when never set rather than null.
	 */
	private int length;
	private UserTrainingStatBean trainingStat; 

	public int getLength() {
		return length;
	}

	public UserTrainingStatBean getTrainingStat() {
		return trainingStat;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setTrainingStat(UserTrainingStatBean trainingStat) {
		this.trainingStat = trainingStat;
	}

	

}
