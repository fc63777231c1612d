/*
 * Adds no fields or behavior to PraiseCommentBean; only the type differs.
 */
package com.talrizo.core.bean;

public class PraiseInfoCommentBean extends PraiseCommentBean {

	public PraiseInfoCommentBean() {
		super();
	}
}
