package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupUserBean;
import java.util.List;

public class GroupUsersResponse extends ResponseBean {

    private List<GroupUserBean> groupUsers;

    public GroupUsersResponse() {
    }

    public List<GroupUserBean> getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(List<GroupUserBean> groupUsers) {
        this.groupUsers = groupUsers;
    }
}
