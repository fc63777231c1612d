/*
 * Response body returning a list of ProgramHistoryBean entries under userPrograms, plus the common
 * status and message fields from ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramHistoryBean;

import java.util.List;

public class ProgramHistoryResponseBean extends ResponseBean {

	private List<ProgramHistoryBean> userPrograms;

	public List<ProgramHistoryBean> getUserPrograms() {
		return userPrograms;
	}

	public void setUserPrograms(List<ProgramHistoryBean> userPrograms) {
		this.userPrograms = userPrograms;
	}

	
}
