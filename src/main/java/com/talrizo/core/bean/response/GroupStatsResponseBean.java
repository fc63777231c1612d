/*
 * Response carrying a list of GroupStateBean, the list form of GroupStatResponseBean; the setter
 * stores the given list without copying.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupStateBean;

import java.util.List;

public class GroupStatsResponseBean extends ResponseBean {

	public GroupStatsResponseBean() {
		super();
	}
	
	private List<GroupStateBean> groupStats;

	public List<GroupStateBean> getGroupStats() {
		return groupStats;
	}

	public void setGroupStats(List<GroupStateBean> groupstats) {
		this.groupStats = groupstats;
	}
}
