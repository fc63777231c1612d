/*
 * Response wrapping one GroupStateBean, while GroupStatsResponseBean carries a list of the same
 * type.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupStateBean;

public class GroupStatResponseBean extends ResponseBean {

	public GroupStatResponseBean() {
		super();
	}
	
	private GroupStateBean groupStat;

	public GroupStateBean getGroupStat() {
		return groupStat;
	}

	public void setGroupStat(GroupStateBean groupStat) {
		this.groupStat = groupStat;
	}
}
