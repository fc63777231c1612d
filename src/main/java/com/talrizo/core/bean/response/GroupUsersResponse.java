package com.talrizo.core.bean.response;

import java.util.List;

public class GroupUsersResponse extends ResponseBean {

    private List<Object> groupUsers;

    public GroupUsersResponse() {
    }

    public List<Object> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(List<Object> groupUsers) {
        this.groupUsers = groupUsers;
    }
}
