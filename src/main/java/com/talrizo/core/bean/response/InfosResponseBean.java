/*
 * Response carrying a list of InfoBean; getInfos returns null until setInfos stores a list.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoBean;

import java.util.List;

public class InfosResponseBean extends ResponseBean {

	public InfosResponseBean() {
		super();
	}
	
	private List<InfoBean> infos;

	public List<InfoBean> getInfos() {
		return infos;
	}

	public void setInfos(List<InfoBean> infos) {
		this.infos = infos;
	}
}
