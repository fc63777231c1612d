/*
 * One entry of a structured training: a movement id, a count, a time, a rest value and an endless
 * flag. They default to count 15, time 30 and breakAfter 15.
 */
package com.talrizo.core.bean.struct;

import com.talrizo.core.bean.BaseBean;

public class StructuredTrainingItem extends BaseBean {

	public static final int DEFAULT_COUNT = 15;

	public static final long DEFAULT_TIME = 30;

	public static final String ENDLESS = "力竭";

	private int breakAfter = 15;

	private int count = DEFAULT_COUNT;

	private int endless = 0;

	private long mId;

	private long time = DEFAULT_TIME;

	public int getBreakAfter() {
		return this.breakAfter;
	}

	/**
	 * Clamps to at least 1, so a stored 0 reads as 1.
	 */
	public int getCount() {
		return Math.max(1, this.count);
	}

	public int getEndless() {
		return this.endless;
	}

	/**
	 * Clamps to at least 3, so a stored 1 reads as 3 while the field keeps 1.
	 */
	public long getTime() {
		return Math.max(3, this.time);
	}

	public long getmId() {
		return this.mId;
	}

	public void setBreakAfter(final int breakAfter) {
		this.breakAfter = breakAfter;
	}

	public void setCount(final int count) {
		this.count = count;
	}

	public void setEndless(final int endless) {
		this.endless = endless;
	}

	public void setTime(final long time) {
		this.time = time;
	}

	public void setmId(final long mId) {
		this.mId = mId;
	}

}
