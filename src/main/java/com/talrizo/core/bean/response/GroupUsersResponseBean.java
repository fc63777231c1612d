/*
 * Response carrying a list of GroupUserBean; setGroupUsers takes it under the parameter name users
 * and stores the reference as is.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupUserBean;

import java.util.List;

public class GroupUsersResponseBean extends ResponseBean {

	public GroupUsersResponseBean() {
		super();
	}
	
	private List<GroupUserBean> groupUsers;

	public List<GroupUserBean> getGroupUsers() {
		return groupUsers;
	}

	public void setGroupUsers(List<GroupUserBean> users) {
		this.groupUsers = users;
	}
	
}
