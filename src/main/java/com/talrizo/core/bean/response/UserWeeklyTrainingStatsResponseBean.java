/*
 * Response holding weekly training stat beans in a list named data, with the same shape as the
 * daily and monthly stats responses.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;

import java.util.List;

public class UserWeeklyTrainingStatsResponseBean extends ResponseBean{
    private List<UserWeeklyTrainingStatBean> data;

    public UserWeeklyTrainingStatsResponseBean() {
    }

    public List<UserWeeklyTrainingStatBean> getData() {
        return this.data;
    }

    public void setData(List<UserWeeklyTrainingStatBean> data) {
        this.data = data;
    }
}
