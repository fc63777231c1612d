/*
 * Response wrapping a list of UserFavBean records in userFavs, passed through the getter and
 * setter without copying or validation.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserFavBean;

import java.util.List;

public class UserFavResponseBean extends ResponseBean{
    private List<UserFavBean> userFavs;

    public UserFavResponseBean() {
    }

    public List<UserFavBean> getUserFavs() {
        return this.userFavs;
    }

    public void setUserFavs(List<UserFavBean> userFavs) {
        this.userFavs = userFavs;
    }
}
