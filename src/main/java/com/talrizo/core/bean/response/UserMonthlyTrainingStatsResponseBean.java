/*
 * Response holding monthly training stat beans in a list named data, with the same shape as the
 * daily and weekly stats responses.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;

import java.util.List;

public class UserMonthlyTrainingStatsResponseBean extends ResponseBean{
    private List<UserMonthlyTrainingStatBean> data;

    public UserMonthlyTrainingStatsResponseBean() {
    }

    public List<UserMonthlyTrainingStatBean> getData() {
        return this.data;
    }

    public void setData(List<UserMonthlyTrainingStatBean> data) {
        this.data = data;
    }
}
