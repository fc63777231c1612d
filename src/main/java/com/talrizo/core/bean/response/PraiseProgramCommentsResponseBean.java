/*
 * Response body for a page of praises on a program comment. setLast overrides the parent setter
 * and writes this class's own last field, which getLast reads back.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseProgramCommentBean;

import java.util.List;

public class PraiseProgramCommentsResponseBean extends ResponseBean {

	private Boolean last;

	private List<PraiseProgramCommentBean> praises;

	public Boolean getLast() {
		return last;
	}

	public List<PraiseProgramCommentBean> getPraises() {
		return praises;
	}

	@Override
	public void setLast(Boolean last) {
		this.last = last;
	}

	public void setPraises(List<PraiseProgramCommentBean> praises) {
		this.praises = praises;
	}

	
}
