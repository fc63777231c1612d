/*
 * Response body with a list of RecommendUserBean entries, the same payload shape as
 * RecommandNearbyUserListResponseBean.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class RecommendUserResponseBean extends ResponseBean {

	private List<RecommendUserBean> recommendUsers;

	public List<RecommendUserBean> getRecommendUsers() {
		return recommendUsers;
	}

	public void setRecommendUsers(List<RecommendUserBean> recommendUsers) {
		this.recommendUsers = recommendUsers;
	}
}
