/*
 * Pairs an int count with the int programDailyId it belongs to; both read zero until set, and
 * nothing keeps the count non-negative.
 */
package com.talrizo.core.bean;

public class UserProgramDailyHistoryStatBean extends BaseBean {

    private int count;
    private int programDailyId;

    public UserProgramDailyHistoryStatBean() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getProgramDailyId() {
        return programDailyId;
    }

    public void setProgramDailyId(int programDailyId) {
        this.programDailyId = programDailyId;
    }
}
