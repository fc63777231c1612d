/*
 * Response carrying a list of FollowBean, null until setFollows stores one; no copy is made.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FollowBean;

import java.util.List;

public class FollowsResponseBean extends ResponseBean {

	public FollowsResponseBean() {
		super();
	}
	
	private List<FollowBean> follows;

	public List<FollowBean> getFollows() {
		return follows;
	}

	public void setFollows(List<FollowBean> follows) {
		this.follows = follows;
	}
	
}
