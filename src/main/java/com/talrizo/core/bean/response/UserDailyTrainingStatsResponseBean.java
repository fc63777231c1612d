/*
 * Response holding daily training stat beans in a list field named data. The list reference is
 * stored and returned as given, including null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserDailyTrainingStatBean;

import java.util.List;

public class UserDailyTrainingStatsResponseBean extends ResponseBean{
    private List<UserDailyTrainingStatBean> data;

    public UserDailyTrainingStatsResponseBean() {
    }

    public List<UserDailyTrainingStatBean> getData() {
        return this.data;
    }

    public void setData(List<UserDailyTrainingStatBean> data) {
        this.data = data;
    }
}
