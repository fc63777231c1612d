/*
 * Response bean holding a list of UserStatBean as userStats; the setter stores the caller's list
 * itself, and it starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserStatBean;
import java.util.List;

public class UserStatsResponseBean extends ResponseBean {

    private List<UserStatBean> userStats;

    public UserStatsResponseBean() {
    }

    public List<UserStatBean> getUserStats() {
        return userStats;
    }

    public void setUserStats(List<UserStatBean> userStats) {
        this.userStats = userStats;
    }
}
