package com.talrizo.core.bean.response;

import com.talrizo.core.bean.meditation.MeditationBean;

import java.util.List;

/**
 * Response carrying meditations; the stored list is returned as is, not copied.
 */
public class MeditationsResponseBean extends ResponseBean {

	private List<MeditationBean> meditations;

	public List<MeditationBean> getMeditations() {
		return meditations;
	}

	public void setMeditations(List<MeditationBean> meditations) {
		this.meditations = meditations;
	}

	

}
