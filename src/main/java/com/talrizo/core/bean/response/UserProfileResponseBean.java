/*
 * Response bean pairing a UserBean with a UserTrainingStatBean; the two are set independently, so
 * either may be null while the other is present.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserTrainingStatBean;

public class UserProfileResponseBean extends ResponseBean {

    private UserBean user;
    private UserTrainingStatBean stat;

    public UserProfileResponseBean() {
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public UserTrainingStatBean getStat() {
        return stat;
    }

    public void setStat(UserTrainingStatBean stat) {
        this.stat = stat;
    }
}
