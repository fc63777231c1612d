/*
 * Response carrying a list of FollowTrainingBean; the class keeps the order in which the list was
 * set and does no ranking itself.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FollowTrainingBean;

import java.util.List;

public class FollowTrainingRankResponseBean extends ResponseBean {

	public FollowTrainingRankResponseBean() {
		super();
	}

	private List<FollowTrainingBean> followTrains;

	public List<FollowTrainingBean> getFollowTrains() {
		return followTrains;
	}

	public void setFollowTrains(List<FollowTrainingBean> followTrains) {
		this.followTrains = followTrains;
	}
	
}
