/*
 * Response holding a list of video history stat beans under stats. The list reference, null
 * included, moves unchanged between the setter and getter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.UserVideoHistoryStatBean;

import java.util.List;

public class UserVideoHistoryStatResponseBean extends ResponseBean{
    private List<UserVideoHistoryStatBean> stats;

    public UserVideoHistoryStatResponseBean() {
    }

    public List<UserVideoHistoryStatBean> getStats() {
        return this.stats;
    }

    public void setStats(List<UserVideoHistoryStatBean> stats) {
        this.stats = stats;
    }
}
