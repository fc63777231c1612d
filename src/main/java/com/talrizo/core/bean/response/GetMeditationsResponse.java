/*
 * Reply bean that adds a list of meditations to the common ResponseBean fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Meditation;

import java.util.List;

public class GetMeditationsResponse extends ResponseBean {

	private List<Meditation> meditations;

	public List<Meditation> getMeditations() {
		return meditations;
	}

	public void setMeditations(List<Meditation> meditations) {
		this.meditations = meditations;
	}

	

}
