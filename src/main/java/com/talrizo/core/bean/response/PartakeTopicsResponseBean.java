/*
 * Response body wrapping a list of PartakeTopicBean entries; the setter stores the given list
 * reference, which stays null until setPartakeTopics is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PartakeTopicBean;

import java.util.List;

public class PartakeTopicsResponseBean extends ResponseBean {

	private List<PartakeTopicBean> partakeTopics;

	public List<PartakeTopicBean> getPartakeTopics() {
		return partakeTopics;
	}

	public void setPartakeTopics(List<PartakeTopicBean> partakeTopics) {
		this.partakeTopics = partakeTopics;
	}
	
	
}
