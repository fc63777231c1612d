/*
 * Response body wrapping a list of PraiseTopicBean items along with the status, message and paging
 * fields inherited from ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseTopicBean;

import java.util.List;

public class PraiseTopicsResponseBean extends ResponseBean {

	private List<PraiseTopicBean> praiseTopics;

	public List<PraiseTopicBean> getPraiseTopics() {
		return praiseTopics;
	}

	public void setPraiseTopics(List<PraiseTopicBean> praiseTopics) {
		this.praiseTopics = praiseTopics;
	}

	
}
