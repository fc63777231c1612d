/*
 * Response carrying one GroupUserBean plus a status constant.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupUserBean;

public class JoinGroupResponseBean extends ResponseBean {

	/**
	 * The value 2, which callers can compare with a join response's status; this class itself does
	 * not read it.
	 */
	public static final int STATUS_WAITING = 2;
	
	public JoinGroupResponseBean() {
		super();
	}
	
	private GroupUserBean groupUser;

	public GroupUserBean getGroupUser() {
		return groupUser;
	}

	public void setGroupUser(GroupUserBean groupUser) {
		this.groupUser = groupUser;
	}
	
	
}
