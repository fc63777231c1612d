package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainStatBean;

public class UserProfileResponseBean extends ResponseBean {

    private UserBean user;
    private UserTrainStatBean stat;

    public UserProfileResponseBean() {
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserTrainStatBean getStat() {
        return stat;
    }

    public void setStat(UserTrainStatBean stat) {
        this.stat = stat;
    }
}
