package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;

public class OffDate extends BaseBean {

    private long startDate;
    private int interval;

    public OffDate() {
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
