/*
 * Response body wrapping a list of PartakeInfoBean entries together with the common status and
 * message fields from ResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PartakeInfoBean;

import java.util.List;

public class PartakeInfosResponseBean extends ResponseBean {

	private List<PartakeInfoBean> partakeInfos;

	public List<PartakeInfoBean> getPartakeInfos() {
		return partakeInfos;
	}

	public void setPartakeInfos(List<PartakeInfoBean> partakeInfos) {
		this.partakeInfos = partakeInfos;
	}
	
	
}
