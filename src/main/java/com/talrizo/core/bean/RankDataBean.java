/*
 * Holds one ranking snapshot for a user: a string id, the user's id, the selected union, and
 * follow-training lists for a week and for a month, stamped with a snapshot date. It only stores
 * what callers set. Lists are kept by reference, and any field may be null until it is set.
 */
package com.talrizo.core.bean;

import java.util.Date;
import java.util.List;

public class RankDataBean extends BaseBean {
	
	private String id;
	/**
	 * userId is a boxed Long, so it reads as null rather than 0 when never set.
	 */
	private Long userId;
	private UnionBean selectUnion;
	private List<FollowTrainingBean> weekFollowTrains;
	private List<FollowTrainingBean> monthFollowTrains;
	private Date snapshotDate;
	
	public String getId() {
		return id;
	}

	public List<FollowTrainingBean> getMonthFollowTrains() {
		return monthFollowTrains;
	}

	public UnionBean getSelectUnion() {
		return selectUnion;
	}

	public Date getSnapshotDate() {
		return snapshotDate;
	}

	public Long getUserId() {
		return userId;
	}

	public List<FollowTrainingBean> getWeekFollowTrains() {
		return weekFollowTrains;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMonthFollowTrains(List<FollowTrainingBean> monthFollowTrains) {
		this.monthFollowTrains = monthFollowTrains;
	}

	public void setSelectUnion(UnionBean selectUnion) {
		this.selectUnion = selectUnion;
	}

	public void setSnapshotDate(Date snapshotDate) {
		this.snapshotDate = snapshotDate;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setWeekFollowTrains(List<FollowTrainingBean> weekFollowTrains) {
		this.weekFollowTrains = weekFollowTrains;
	}

}
