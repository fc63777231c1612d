/*
 * Response carrying a list of InfoFeedBean; the list is null until setInfoFeeds stores one, and it
 * is kept uncopied.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoFeedBean;

import java.util.List;

public class InfoFeedsResponseBean extends ResponseBean {

	public InfoFeedsResponseBean() {
		super();
	}
	
	private List<InfoFeedBean> infoFeeds;

	public List<InfoFeedBean> getInfoFeeds() {
		return infoFeeds;
	}

	public void setInfoFeeds(List<InfoFeedBean> infoFeeds) {
		this.infoFeeds = infoFeeds;
	}
	
}
