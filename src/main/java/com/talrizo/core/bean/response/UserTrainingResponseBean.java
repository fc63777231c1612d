/*
 * Response bean carrying one long userTrainingId, which reads 0 until setUserTrainingId is called.
 */
package com.talrizo.core.bean.response;

public class UserTrainingResponseBean extends ResponseBean {

    private long userTrainingId;

    public UserTrainingResponseBean() {
    }

    public long getUserTrainingId() {
        return userTrainingId;
    }

    public void setUserTrainingId(long userTrainingId) {
        this.userTrainingId = userTrainingId;
    }
}
