/*
 * Response body grouping three independent lists of InfoBean items, eat, Q&A and tips, each set
 * and read on its own; any of them stays null until its setter is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoBean;

import java.util.List;

public class NewInfosResponseBean extends ResponseBean {

	private List<InfoBean> eatInfos, qaInfos ,tipsInfos ;

	public List<InfoBean> getEatInfos() {
		return eatInfos;
	}

	public List<InfoBean> getQaInfos() {
		return qaInfos;
	}

	public List<InfoBean> getTipsInfos() {
		return tipsInfos;
	}

	public void setEatInfos(List<InfoBean> eatInfos) {
		this.eatInfos = eatInfos;
	}

	public void setQaInfos(List<InfoBean> qaInfos) {
		this.qaInfos = qaInfos;
	}

	public void setTipsInfos(List<InfoBean> tipsInfos) {
		this.tipsInfos = tipsInfos;
	}
	
	
}
