/*
 * Response body splitting program categories into two single ones, essence and recommend, and two
 * lists, coach and normal, each set independently and null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramCategoryBean;

import java.util.List;

public class ProgramsCategoryResponseBean extends ResponseBean {

	private ProgramCategoryBean catEssence;
	private ProgramCategoryBean catRecommend;
	
	

	public ProgramCategoryBean getCatEssence() {
		return catEssence;
	}

	public ProgramCategoryBean getCatRecommend() {
		return catRecommend;
	}

	/**
	 * Declared between the getters, but its position among the methods has no effect on how it is
	 * initialized.
	 */
	private List<ProgramCategoryBean> catsCoach;

	public List<ProgramCategoryBean> getCatsCoach() {
		return catsCoach;
	}

	private List<ProgramCategoryBean> catsNormal;

	public List<ProgramCategoryBean> getCatsNormal() {
		return catsNormal;
	}

	public void setCatEssence(ProgramCategoryBean catEssence) {
		this.catEssence = catEssence;
	}

	public void setCatRecommend(ProgramCategoryBean catRecommend) {
		this.catRecommend = catRecommend;
	}

	public void setCatsCoach(List<ProgramCategoryBean> catsCoach) {
		this.catsCoach = catsCoach;
	}

	public void setCatsNormal(List<ProgramCategoryBean> catsNormal) {
		this.catsNormal = catsNormal;
	}

}
