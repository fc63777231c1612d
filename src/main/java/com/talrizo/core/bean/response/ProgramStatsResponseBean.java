/*
 * Response body wrapping a list of ProgramStatBean entries, the list form of
 * ProgramStatResponseBean's single stat.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramStatBean;

import java.util.List;

public class ProgramStatsResponseBean extends ResponseBean {

	private List<ProgramStatBean> stats;

	public List<ProgramStatBean> getStats() {
		return stats;
	}

	public void setStats(List<ProgramStatBean> stats) {
		this.stats = stats;
	}
	
	
}
