/*
 * Adds no fields or behavior to PraiseCommentBean; only the type differs.
 */
package com.talrizo.core.bean;

public class PraiseFeedCommentBean extends PraiseCommentBean {

	public PraiseFeedCommentBean() {
		super();
	}

}
