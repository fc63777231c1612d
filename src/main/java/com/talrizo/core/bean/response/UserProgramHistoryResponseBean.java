/*
 * Response carrying a list of program history beans under histories. The field starts null and
 * stays null until setHistories is called with a list.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserProgramHistoryBean;

import java.util.List;

public class UserProgramHistoryResponseBean extends ResponseBean{
    private List<UserProgramHistoryBean> histories;

    public UserProgramHistoryResponseBean() {
    }

    public List<UserProgramHistoryBean> getHistories() {
        return this.histories;
    }

    public void setHistories(List<UserProgramHistoryBean> histories) {
        this.histories = histories;
    }
}
