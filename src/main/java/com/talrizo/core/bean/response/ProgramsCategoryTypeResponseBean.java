/*
 * Response body returning one flat list of ProgramCategoryBean entries as categories, in place of
 * the grouped form used by ProgramsCategoryResponseBean.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramCategoryBean;

import java.util.List;

public class ProgramsCategoryTypeResponseBean extends ResponseBean {

	private List<ProgramCategoryBean> categories;

	public List<ProgramCategoryBean> getCategories() {
		return categories;
	}

	public void setCategories(List<ProgramCategoryBean> categories) {
		this.categories = categories;
	}
	
	
}
