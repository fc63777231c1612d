/*
 * Response wrapping one UserTrainingStatBean under stat, set and read by reference through a plain
 * getter and setter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserTrainingStatBean;

public class UserTrainingStatResponseBean extends ResponseBean {
    private UserTrainingStatBean stat;

    public UserTrainingStatResponseBean() {
    }

    public UserTrainingStatBean getStat() {
        return this.stat;
    }

    public void setStat(UserTrainingStatBean stat) {
        this.stat = stat;
    }
}
