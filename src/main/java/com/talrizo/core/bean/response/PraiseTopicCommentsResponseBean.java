/*
 * Response body for a page of praises on a topic comment. setLast overrides the parent setter and
 * writes this class's own last field, which getLast reads back.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.PraiseTopicCommentBean;

import java.util.List;

public class PraiseTopicCommentsResponseBean extends ResponseBean {

	private Boolean last;

	private List<PraiseTopicCommentBean> praises;

	public Boolean getLast() {
		return last;
	}

	public List<PraiseTopicCommentBean> getPraises() {
		return praises;
	}

	@Override
	public void setLast(Boolean last) {
		this.last = last;
	}

	public void setPraises(List<PraiseTopicCommentBean> praises) {
		this.praises = praises;
	}

	
}
