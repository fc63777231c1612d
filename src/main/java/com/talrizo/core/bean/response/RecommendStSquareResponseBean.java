/*
 * Response body holding two separate FeedBean lists, hotFeeds and eliteFeeds, each filled by its
 * own setter and left null when not set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;

import java.util.List;

public class RecommendStSquareResponseBean extends ResponseBean {

	private List<FeedBean> hotFeeds;
	private List<FeedBean> eliteFeeds;

	public List<FeedBean> getEliteFeeds() {
		return eliteFeeds;
	}

	public List<FeedBean> getHotFeeds() {
		return hotFeeds;
	}

	public void setEliteFeeds(List<FeedBean> eliteFeeds) {
		this.eliteFeeds = eliteFeeds;
	}

	public void setHotFeeds(List<FeedBean> hotFeeds) {
		this.hotFeeds = hotFeeds;
	}

}
