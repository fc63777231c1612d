/*
 * Response carrying a single UserTrainingHistoryBean under history, unlike the page response,
 * which holds a list with last and total fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserTrainingHistoryBean;

public class UserTrainingHistoryResponseBean extends ResponseBean {
    private UserTrainingHistoryBean history;

    public UserTrainingHistoryResponseBean() {
    }

    public UserTrainingHistoryBean getHistory() {
        return this.history;
    }

    public void setHistory(UserTrainingHistoryBean history) {
        this.history = history;
    }
}
