/*
 * Response body for a page of praises on a feed comment. setLast overrides the parent setter and
 * writes this class's own last field, which getLast reads back.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseFeedCommentBean;

import java.util.List;

public class PraiseFeedCommentsResponseBean extends ResponseBean {

	private Boolean last;

	private List<PraiseFeedCommentBean> praises;

	public Boolean getLast() {
		return last;
	}

	public List<PraiseFeedCommentBean> getPraises() {
		return praises;
	}

	@Override
	public void setLast(Boolean last) {
		this.last = last;
	}

	public void setPraises(List<PraiseFeedCommentBean> praises) {
		this.praises = praises;
	}
	
	
}
