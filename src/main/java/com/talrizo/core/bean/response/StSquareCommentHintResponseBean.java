/*
 * Response body with labels, the last rating and a training count, read by two static checks on a
 * successful response.
 */
package com.talrizo.core.bean.response;

/**
 * 用户是否打过星，或者打过卡
 */
public class StSquareCommentHintResponseBean extends ResponseBean {
	private String labels;

	private int lastRating;

	private int trainCnt;

	/**
	 * True only for a successful response with a rating above 0; a null or failed bean gives
	 * false.
	 */
	public static final boolean hasRate(StSquareCommentHintResponseBean rb) {
		return ResponseBean.isSuccess(rb) && rb != null
				&& rb.getLastRating() > 0;
	}

	/**
	 * Needs a successful response and trainCnt of 1 or more; a count of 0 gives false.
	 */
	public static final boolean hasStart(StSquareCommentHintResponseBean rb) {
		return ResponseBean.isSuccess(rb) && rb != null
				&& rb.getTrainCnt() >= 1;
	}

	public String getLabels() {
		return labels;
	}

	public int getLastRating() {
		return lastRating;
	}

	public int getTrainCnt() {
		return trainCnt;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setLastRating(int lastRating) {
		this.lastRating = lastRating;
	}

	public void setTrainCnt(int trainCnt) {
		this.trainCnt = trainCnt;
	}

}
