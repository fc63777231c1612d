/*
 * Response wrapping a single UserStatBean under userStat, with a getter and setter that pass the
 * reference through.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStatBean;

public class UserStatResponseBean extends ResponseBean{
    private UserStatBean userStat;

    public UserStatResponseBean() {
    }

    public UserStatBean getUserStat() {
        return this.userStat;
    }

    public void setUserStat(UserStatBean userStat) {
        this.userStat = userStat;
    }
}
