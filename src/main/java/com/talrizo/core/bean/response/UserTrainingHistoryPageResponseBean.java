/*
 * Response with a list of training history beans, a Boolean last flag and an int total. setLast
 * overrides the ResponseBean setter but stores into this class's own field, which getLast reads.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserTrainingHistoryBean;

import java.util.List;

public class UserTrainingHistoryPageResponseBean extends ResponseBean{
    private List<UserTrainingHistoryBean> data;
    private Boolean last;
    /**
     * Primitive int, so it reads as 0 when never set.
     */
    private int total;

    public UserTrainingHistoryPageResponseBean() {
    }

    public List<UserTrainingHistoryBean> getData() {
        return this.data;
    }

    public Boolean getLast() {
        return this.last;
    }

    public int getTotal() {
        return this.total;
    }

    public void setData(List<UserTrainingHistoryBean> data) {
        this.data = data;
    }

    @Override
    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
