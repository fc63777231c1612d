/*
 * Response carrying three lists at once: GroupBean entries, GroupStateBean entries and Long hot
 * ids.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupStateBean;

import java.util.List;

public class GroupsResponseBean extends ResponseBean {

	public GroupsResponseBean() {
		super();
	}
	
	/**
	 * The three lists are set separately, and nothing here ties their sizes or order together;
	 * each is null until its setter runs.
	 */
	private List<GroupBean> groups;
	private List<GroupStateBean> groupStats;
	private List<Long> hotIds;
	
	public List<GroupStateBean> getGroupStats() {
		return groupStats;
	}

	public List<GroupBean> getGroups() {
		return groups;
	}

	public List<Long> getHotIds() {
		return hotIds;
	}

	public void setGroupStats(List<GroupStateBean> groupStats) {
		this.groupStats = groupStats;
	}

	public void setGroups(List<GroupBean> groups) {
		this.groups = groups;
	}

	public void setHotIds(List<Long> hotIds) {
		this.hotIds = hotIds;
	}
	
}
