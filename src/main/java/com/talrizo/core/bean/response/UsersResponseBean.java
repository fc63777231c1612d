/*
 * Response bean pairing a list of UserBean with an int total; the total is set separately and is
 * not derived from the list size.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserBean;
import java.util.List;

public class UsersResponseBean extends ResponseBean {

    private int total;
    private List<UserBean> users;

    public UsersResponseBean() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }
}
