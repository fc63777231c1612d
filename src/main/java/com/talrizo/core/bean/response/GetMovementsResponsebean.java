/*
 * Response carrying a list of MovementBean together with two string lists named instrumentCats and
 * partCats. Each list is independent, null until its setter runs, and stored by reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.MovementBean;

import java.util.List;

public class GetMovementsResponsebean extends ResponseBean {

	public GetMovementsResponsebean() {
		super();
	}

	private List<MovementBean> movements;
	/**
	 * Plain strings; this class does no matching between these values and the movements.
	 */
	private List<String> instrumentCats;
	private List<String> partCats;
	
	public List<String> getInstrumentCats() {
		return instrumentCats;
	}

	public List<MovementBean> getMovements() {
		return movements;
	}

	public List<String> getPartCats() {
		return partCats;
	}

	public void setInstrumentCats(List<String> instrumentCats) {
		this.instrumentCats = instrumentCats;
	}

	public void setMovements(List<MovementBean> movements) {
		this.movements = movements;
	}

	public void setPartCats(List<String> partCats) {
		this.partCats = partCats;
	}
	
}
