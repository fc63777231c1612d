/*
 * Response carrying a list of disposable training history beans under histories. The setter
 * assigns the caller's list directly, so the list may be null or hold null entries.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserDisposableTrainingHistoryBean;

import java.util.List;

public class UserDisposableTrainingHistoryResponseBean extends ResponseBean{
    private List<UserDisposableTrainingHistoryBean> histories;

    public UserDisposableTrainingHistoryResponseBean() {
    }

    public List<UserDisposableTrainingHistoryBean> getHistories() {
        return this.histories;
    }

    public void setHistories(List<UserDisposableTrainingHistoryBean> histories) {
        this.histories = histories;
    }
}
