/*
 * Response body wrapping a list of PraiseFeedBean items along with the status, message and paging
 * fields inherited from ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseFeedBean;

import java.util.List;

public class PraiseFeedsResponseBean extends ResponseBean {

	private List<PraiseFeedBean> praiseFeeds;

	public List<PraiseFeedBean> getPraiseFeeds() {
		return praiseFeeds;
	}

	public void setPraiseFeeds(List<PraiseFeedBean> praiseFeeds) {
		this.praiseFeeds = praiseFeeds;
	}
	
	
}
