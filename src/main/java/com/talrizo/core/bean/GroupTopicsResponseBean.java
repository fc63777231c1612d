/*
 * Response wrapper that adds a list of GroupTopicBean to the fields inherited from ResponseBean;
 * the list is stored and returned as given, and it is null if never set.
 */
package com.talrizo.core.bean;

import com.talrizo.core.bean.response.ResponseBean;

import java.util.List;

public class GroupTopicsResponseBean extends ResponseBean {

	private List<GroupTopicBean> groupTopics;

	public List<GroupTopicBean> getGroupTopics() { return groupTopics; }
	public void setGroupTopics(List<GroupTopicBean> groupTopics) { this.groupTopics = groupTopics; }
}
