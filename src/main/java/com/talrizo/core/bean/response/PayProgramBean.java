/*
 * BaseBean pairing an int program id with a failureTime Date; the Date is held by reference, so
 * changing that object after setFailureTime changes this bean too.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;
import java.util.Date;

public class PayProgramBean extends BaseBean {

    private int programId;
    private Date failureTime;

    public PayProgramBean() {
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }
}
