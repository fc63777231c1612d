/*
 * Response body wrapping a single ProgramStatBean with the common status and message fields from
 * ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramStatBean;

public class ProgramStatResponseBean extends ResponseBean {

	private ProgramStatBean programStat;

	public ProgramStatBean getProgramStat() {
		return programStat;
	}

	public void setProgramStat(ProgramStatBean programStat) {
		this.programStat = programStat;
	}
	
	
}
