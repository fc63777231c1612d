/*
 * Response wrapping a list of daily program history stat beans under stats, passing the list
 * reference unchanged between its setter and getter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserProgramDailyHistoryStatBean;

import java.util.List;

public class UserProgramHistoryStatsResponseBean extends ResponseBean{
    private List<UserProgramDailyHistoryStatBean> stats;

    public UserProgramHistoryStatsResponseBean() {
    }

    public List<UserProgramDailyHistoryStatBean> getStats() {
        return this.stats;
    }

    public void setStats(List<UserProgramDailyHistoryStatBean> stats) {
        this.stats = stats;
    }
}
