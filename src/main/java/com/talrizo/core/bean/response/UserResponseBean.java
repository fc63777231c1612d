/*
 * Response bean wrapping a single UserBean, which stays null until setUser stores a reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserBean;

public class UserResponseBean extends ResponseBean {

    private UserBean user;

    public UserResponseBean() {
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
