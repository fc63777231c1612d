/*
 * Response body carrying a list of ProgramPasterBean items beside the inherited status and message
 * fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramPasterBean;

import java.util.List;

public class ProgramPastersResponseBean extends ResponseBean {

	private List<ProgramPasterBean> pasters;

	public List<ProgramPasterBean> getPasters() {
		return pasters;
	}

	public void setPasters(List<ProgramPasterBean> pasters) {
		this.pasters = pasters;
	}
	
	
}
