/*
 * BaseBean with one failureTime held as a nullable Long, so an unset value reads null rather than
 * 0.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class PayTrainingPlanBean extends BaseBean {

    private Long failureTime;

    public PayTrainingPlanBean() {
    }

    public Long getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Long failureTime) {
        this.failureTime = failureTime;
    }
}
