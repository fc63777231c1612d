/*
 * Response carrying a list of advertisements together with two integer settings, startIndex and
 * interval.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Advertisement;

import java.util.List;

public class AdvertisementsResponseBean extends ResponseBean {

	public AdvertisementsResponseBean() {
		super();
	}
	
	/**
	 * Null until setAdvers runs, so callers should check it before iterating.
	 */
	private List<Advertisement> advers;
	/**
	 * Both integers default to 0; if neither setter is called, getStartIndex and getInterval both
	 * return 0.
	 */
	private int startIndex = 0;
	private int interval = 0;
	
	public List<Advertisement> getAdvers() {
		return advers;
	}
	public int getInterval() {
		return interval;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setAdvers(List<Advertisement> advers) {
		this.advers = advers;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
}
