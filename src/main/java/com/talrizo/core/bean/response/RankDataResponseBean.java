/*
 * Response body wrapping a single RankDataBean beside the status and message fields inherited from
 * ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.RankDataBean;

public class RankDataResponseBean extends ResponseBean {

	private RankDataBean rankData;

	public RankDataBean getRankData() {
		return rankData;
	}

	public void setRankData(RankDataBean rankData) {
		this.rankData = rankData;
	}
	
	
}
