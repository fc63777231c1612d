/*
 * Response wrapping one InfoStatBean, null until set, while InfoStatesResponseBean carries the
 * list form.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoStatBean;

public class InfoStateResponseBean extends ResponseBean {

	public InfoStateResponseBean() {
		super();
	}
	
	private InfoStatBean infoStat;

	public InfoStatBean getInfoStat() {
		return infoStat;
	}

	public void setInfoStat(InfoStatBean infoStat) {
		this.infoStat = infoStat;
	}
}
