/*
 * Response body for a page of praises on an info comment. setLast overrides the parent setter and
 * writes this class's own last field, which getLast reads back.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseInfoCommentBean;

import java.util.List;

public class PraiseInfoCommentsResponseBean extends ResponseBean {

	private Boolean last;

	private List<PraiseInfoCommentBean> praises;

	public Boolean getLast() {
		return last;
	}

	public List<PraiseInfoCommentBean> getPraises() {
		return praises;
	}

	@Override
	public void setLast(Boolean last) {
		this.last = last;
	}

	public void setPraises(List<PraiseInfoCommentBean> praises) {
		this.praises = praises;
	}

}
