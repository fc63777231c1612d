/*
 * Response carrying a list of InfoStatBean, the list form of InfoStateResponseBean, null until
 * setInfoStats runs.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoStatBean;

import java.util.List;

public class InfoStatesResponseBean extends ResponseBean {

	public InfoStatesResponseBean() {
		super();
	}
	
	private List<InfoStatBean> infoStats;

	public List<InfoStatBean> getInfoStats() {
		return infoStats;
	}

	public void setInfoStats(List<InfoStatBean> infoStats) {
		this.infoStats = infoStats;
	}
}
