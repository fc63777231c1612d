/*
 * Response wrapping one GroupTopicBean, null until setGroupTopic runs and returned exactly as
 * stored.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupTopicBean;

public class GroupTopicResponseBean extends ResponseBean {

	public GroupTopicResponseBean() {
		super();
	}
	
	private GroupTopicBean groupTopic;

	public GroupTopicBean getGroupTopic() {
		return groupTopic;
	}

	public void setGroupTopic(GroupTopicBean groupTopic) {
		this.groupTopic = groupTopic;
	}
}
