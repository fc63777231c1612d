package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;
import java.util.Date;

public class PayTrainingPlanBean extends BaseBean {

    private Date failureTime;

    public PayTrainingPlanBean() {
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }
}
