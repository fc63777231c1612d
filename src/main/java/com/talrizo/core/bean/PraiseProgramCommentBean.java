/*
 * Adds no fields or behavior to PraiseCommentBean; only the type differs.
 */
package com.talrizo.core.bean;

public class PraiseProgramCommentBean extends PraiseCommentBean {

	public PraiseProgramCommentBean() {
		super();
	}

}
